/*
 * Shows one friend's prize items in a pull-to-refresh grid, loaded page by page from the server.
 * processLogic starts a fresh load, a header pull reloads from the start, and a footer pull asks
 * for the page after the last loaded award. getPrize's callback replaces or extends arraylist,
 * hands it to the adapter and ends both refresh indicators.
 */
package com.evvaro.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evbelio.main.R;
import com.evvaro.SurpriseApplication;
import com.evvaro.activity.BaseActivity;
import com.evvaro.activity.FriendPrizeActivity;
import com.evvaro.activity.PrizeDetailsActivity;
import com.evvaro.adapter.StoragePrizeFriendFragAdapter;
import com.evvaro.data.PrizeData;
import com.evvaro.data.RequestVo;
import com.evvaro.parser.StoragePrizeParser;
import com.evvaro.utils.NetworkUtils;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FriendFragPrizeFragment extends BaseFragment<FriendPrizeActivity> implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	
	/**
	 * Friend whose items are listed; sent with every request and to the details screen, and null
	 * when the no-argument constructor is used.
	 */
	private String friendID;
	public StoragePrizeFriendFragAdapter adapter;
	private GridView mGridView;
	private PullToRefreshView pullToRefreshView;
	private ArrayList<PrizeData> arraylist;
	private SurpriseApplication app;
	/**
	 * Paging cursor: empty for a fresh load, otherwise the award ID of the last loaded item.
	 */
	private String startID;
	
	public FriendFragPrizeFragment() {
	}
	
	public FriendFragPrizeFragment(String friendID) {
		this.friendID = friendID;
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	protected void findViewById() {
		// Runs before setListener in the base class order, so app is set before the adapter is
		// built with it.
		app = (SurpriseApplication) activity.getApplicationContext();
		mGridView = (GridView)activity. findViewById(R.id.frag_storage_frag_gridview);
		pullToRefreshView =(PullToRefreshView) activity.findViewById(R.id.frag_storage_frag_refresh);
	}
	
	@Override
	protected int loadViewLayout() {
		return R.layout.fragment_storage_frag;
	}

	@Override
	protected void processLogic() {
		startID = "";
		getPrize("refresh", "");
	}
	
	@Override
	protected void setListener() {
		// The adapter's delete callback does nothing here.
		adapter = new StoragePrizeFriendFragAdapter(activity, app, new StoragePrizeFriendFragAdapter.StoragePrizeAdapterCallBack() {
			
			@Override
			public void delPrize(int position) {
			}
		});
		mGridView.setAdapter(adapter);
		
		//查看单个奖品的详细
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// Position indexes arraylist directly, the same list getPrize last handed to
					// the adapter.
					activity.startActivity(new Intent(activity, PrizeDetailsActivity.class)
					.putExtra("prizeData", arraylist.get(position))
					.putExtra("position", position)
					.putExtra("friendID", friendID));
					adapter.notifyDataSetChanged();
		
			}
		});
		
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
	}
	
	@Override
	protected void updateData() {

	}
	

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getPrize("refresh", "");
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 没有已加载的数据时无法确定下一页的起点
		if (arraylist == null || arraylist.isEmpty()) {
			pullToRefreshView.onFooterRefreshComplete();
			return;
		}
		// Example: with 20 items loaded, the 20th item's award ID becomes startID and a 'more'
		// request fetches what follows it.
		startID = arraylist.get(arraylist.size()-1).getAwardID();
		getPrize("more", startID);
	}

	/**
	 * mType is 'refresh' or 'more' and decides in the callback whether results replace or extend
	 * the list; startID is sent as the paging cursor.
	 */
	private void getPrize(final String mType, String startID) {
		
		if (NetworkUtils.hasNetwork(activity)) {
			RequestVo requestVo = new RequestVo();
			requestVo.context = activity;
			requestVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/getList";

			Map<String, String> params = new HashMap<String, String>();
			
			String actionName = "getFriendFragAward";
			
			params.put("accessToken", UserInfo.getAccessToken(activity));
			params.put("telephone", UserInfo.getTelephone(activity));
			params.put("actionName", actionName);
			params.put("startID", startID);
			params.put("loadType", mType);
			params.put("friendID", friendID);
			
			requestVo.requestDataMap = params;
			requestVo.jsonParser = new StoragePrizeParser();

			activity.getDataFromServer(requestVo,
					new BaseActivity.DataCallback<ArrayList<PrizeData>>() {

						@Override
						public void processData(
								ArrayList<PrizeData> paramObject,
								String errorMsg) {
							// 'more' appends non-null results to the existing list; any other type
							// replaces it, even with null.
							if (mType.equals("more")) {
								if (paramObject != null) {
									arraylist.addAll(paramObject);
								}
							} else {
								arraylist = paramObject;
							}
							adapter.setArrayList(arraylist);
							// Both indicators are ended because the same method serves header and
							// footer pulls.
							pullToRefreshView.onHeaderRefreshComplete();
							pullToRefreshView.onFooterRefreshComplete();
						}

						@Override
						public void error(String errorCode, String errorMsg,
								String errorData) {
							// On error the list is left as it was; only the refresh indicators are
							// ended.
							pullToRefreshView.onHeaderRefreshComplete();
							pullToRefreshView.onFooterRefreshComplete();
						}
					});
		}else {
			// 好友的碎片没有本地缓存（tb_award 'frag' 是自己的碎片），无网络时保留当前列表
			pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();
		}
		
	}
}
