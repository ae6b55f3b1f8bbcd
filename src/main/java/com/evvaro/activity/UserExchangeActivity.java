/*
 * Shows the signed-in user's redeemed items in a list, with pull-down refresh and pull-up paging.
 * Each getExchange call sends a request whose startID is a cursor. The first page (empty cursor)
 * replaces the list, and later pages are appended to it. After a non-empty page, the last item's
 * operate date goes through mHandler into lastMessage, and the next footer pull sends it as
 * startID. moreExchange stops paging once a page comes back empty, and a header pull resets both
 * so paging starts again from the top.
 */
package com.evvaro.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.evbelio.main.R;
import com.evvaro.adapter.UserExchangeAdapter;
import com.evvaro.data.ExchangeData;
import com.evvaro.data.RequestVo;
import com.evvaro.parser.ExchangeParser;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/***
 * 个人中心-已兑换物品界面
 * 
 */
public class UserExchangeActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{

	private ListView listView;
	/**
	 * Backing list for the adapter and for item clicks; the first page replaces it and later pages
	 * extend it.
	 */
	private ArrayList<ExchangeData> arrayExchangeData = new ArrayList<ExchangeData>();
	private UserExchangeAdapter adapter;
	private PullToRefreshView mPullToRefreshView;//上下拉刷新
	private ImageView item_null;
	/**
	 * Paging cursor holding the operate date of the last item received; empty means the next
	 * request asks for the first page.
	 */
	private String lastMessage = "";
	/**
	 * Set false when a page returns no items, so footer pulls stop sending requests and only close
	 * the footer.
	 */
	private boolean moreExchange = true;

	@Override
	public void onClick(View v) {
		// No case matches any id, so every click falls through and nothing happens.
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	protected String setTitleBar() {
		return "已兑换物品";
	}

	@Override
	protected void findViewById() {
		listView = (ListView)findViewById(R.id.user_exchange_gridview);
		mPullToRefreshView = (PullToRefreshView)findViewById(R.id.user_exchange_refresh);
		item_null = (ImageView) findViewById(R.id.exchange_item_null);
		
		mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_user_exchange);
	}

	@Override
	protected void processLogic() {
		//初始化加载数据
		getExchange("");
	}

	@Override
	protected void setListener() {
		adapter = new UserExchangeAdapter(context);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Position indexes arrayExchangeData, the same list handed to the adapter after
				// each load. The detail screen receives the record's business and product ids, and
				// fromMsg set to 1.
				startActivity(new Intent(
						context,
						PrizeDetailsActivity.class)
						.putExtra("businessID",
								arrayExchangeData
										.get(position).getsBusinessID())
						.putExtra(
								"productID",
								arrayExchangeData
										.get(position)
										.getsUserProID())
						.putExtra("fromMsg",
								1));
			}
		});
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (moreExchange) {
			getExchange(lastMessage);
		} else {
			//防止上啦加载的imageview处在显示状态
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}
	

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Reloads the first page, then clears the cursor and the end-of-list flag so footer paging
		// starts over.
		getExchange("");
		lastMessage = "";
		moreExchange = true;
	}
	
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100001:
				// Takes the cursor sent from processData. For example, if a page ends with an item
				// whose operate date is D, the next footer pull sends startID D.
				lastMessage = (String)msg.obj;
				break;
			}
		};
	};
	
	/**
	 * 获取已兑换礼品列表
	 */
	private void getExchange(final String lastMessage) {
		RequestVo requestVo = new RequestVo();
		requestVo.context = context;
		requestVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/getList";
		requestVo.jsonParser = new ExchangeParser();
				
		Map<String, String> params = new HashMap<String, String>();
		String actionName = "getExchangeAward";
		// 设置请求的参数
		params.put("accessToken", UserInfo.getAccessToken(context));
		params.put("telephone", UserInfo.getTelephone(context));
		params.put("actionName", actionName);
		// The parameter shadows the field; a null cursor is sent as an empty startID, which
		// requests the first page.
		if (lastMessage == null) {
			params.put("startID", "");
		} else {
			params.put("startID", lastMessage);
		} 
		
		requestVo.requestDataMap = params;
		
		getDataFromServer(requestVo,  new DataCallback<ArrayList<ExchangeData>>() {

			@Override
			public void processData(ArrayList<ExchangeData> paramObject,
					String errorMsg) {
				mPullToRefreshView.onHeaderRefreshComplete();
        		mPullToRefreshView.onFooterRefreshComplete();
				// An empty page ends paging. The empty-state image appears only when this was the
				// first page, so an exhausted later page keeps the rows already shown.
				if (paramObject.size() == 0) {
					moreExchange = false;
					if (lastMessage == null || "".equals(lastMessage))
						item_null.setVisibility(View.VISIBLE);
				} else {
					item_null.setVisibility(View.GONE);
				}
				// The first page replaces the list object and later pages append to it; for
				// example, 10 rows plus a 5-row page gives 15.
				if (lastMessage == null || "".equals(lastMessage)) {
					arrayExchangeData = paramObject;
					adapter.setArrayList(arrayExchangeData);
				} else {
					arrayExchangeData.addAll(paramObject);
					adapter.setArrayList(arrayExchangeData);
				}
				
				if (paramObject.size() > 0) {
					Message message = new Message();
					message.what = 100001;
					message.obj = paramObject.get(paramObject.size() - 1)
							.getDtOperateDate();
					mHandler.sendMessage(message);
				}
			}

			@Override
			public void error(String errorCode, String errorMsg,
					String errorData) {
				// Only closes both refresh indicators; the list, cursor and flags stay as they
				// were.
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
			}
		});
	}
}
