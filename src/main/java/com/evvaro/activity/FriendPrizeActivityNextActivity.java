/*
 * Lists a friend's prizes in a grid, with pull-down refresh and pull-up paging from the server.
 * The friend ID and a type string come from the intent, and the type serves both as the title and
 * as the mType request parameter. getPrize sends loadType "refresh" or "more" together with the
 * cursor in last. A "more" response is appended to the list, a refresh replaces it, and last then
 * takes the final item's award ID for the next page. Tapping a grid cell opens the detail screen
 * for that prize.
 */
package com.evvaro.activity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.evbelio.main.R;
import com.evvaro.SurpriseApplication;
import com.evvaro.adapter.StoragePrizeFriendAdapter;
import com.evvaro.data.PrizeData;
import com.evvaro.data.RequestVo;
import com.evvaro.parser.StoragePrizeParser;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FriendPrizeActivityNextActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView pullToRefreshView;
	private GridView mGridView;
	private StoragePrizeFriendAdapter adapter;
	private ArrayList<PrizeData> arraylist;
	private SurpriseApplication app;
	/**
	 * Paging cursor: the award ID of the last loaded prize, or empty to request from the start.
	 */
	private String last = "";
	private String friendID;
	private String titleBar;

	@Override
	public void onClick(View v) {
	}

	@Override
	protected String setTitleBar() {

		// A missing or empty type gives a null title; any other value is shown as the title.
		return titleBar == null || titleBar.equals("") ? null : titleBar;
	}

	@Override
	protected void findViewById() {
		mGridView = (GridView) findViewById(R.id.frag_storage_friend_gridview);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.frag_storage_friend_refresh);
	}

	@Override
	protected void loadViewLayout() {
		this.setContentView(R.layout.activity_storage_friend);
		app = (SurpriseApplication) this.getApplicationContext();
		Intent intent = this.getIntent();
		friendID = intent.getStringExtra("friendID");
		titleBar = intent.getStringExtra("mType");
	}

	@Override
	protected void processLogic() {
		// 加载 奖品 数据
		getPrize("refresh");
	}

	@Override
	protected void setListener() {
		adapter = new StoragePrizeFriendAdapter(context, app, new StoragePrizeFriendAdapter.StoragePrizeAdapterCallBack() {

			@Override
			public void gotoPrizeDetail(int index) {
				// index points into arraylist, which is the same list handed to the adapter in
				// processData, so grid positions and list positions line up.
				startActivity(new Intent(FriendPrizeActivityNextActivity.this, PrizeDetailsActivity.class).putExtra(
						"prizeData", arraylist.get(index)).putExtra("city", UserInfo.getCity(context)).putExtra(
						"position", index).putExtra("friendID", friendID));
			}

			@Override
			public void delPrize(int index) {

			}
		});
		mGridView.setAdapter(adapter);
		// 下拉刷新控件设置监听
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The cursor is cleared so that a refresh asks for the first page again.
		this.last = "";
		getPrize("refresh");
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		getPrize("more");
	}

	// 连接服务器获取数据的方法
	private void getPrize(final String loadType) {
		RequestVo requestVo = new RequestVo();
		requestVo.context = context;
		requestVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/getList";
		Map<String, String> map = new HashMap<String, String>();
		map.put("accessToken", UserInfo.getAccessToken(context));
		map.put("telephone", UserInfo.getTelephone(context));
		map.put("actionName", "getFriendAward2");
		map.put("loadType", loadType);
		map.put("startID", last);
		map.put("mType", this.titleBar);
		map.put("friendID", friendID);
		requestVo.requestDataMap = map;
		requestVo.jsonParser = new StoragePrizeParser();
		getDataFromServer(requestVo, new DataCallback<ArrayList<PrizeData>>() {

			@Override
			public void processData(ArrayList<PrizeData> result, String errorMsg) {
				// Both indicators are stopped whichever pull started the load.
				pullToRefreshView.onHeaderRefreshComplete();
				pullToRefreshView.onFooterRefreshComplete();
				// A "more" result is appended only when a list already exists, and a null "more"
				// result keeps the current list. In every other case, including "more" with no
				// list yet, the result replaces the list, even when it is null.
				if (loadType.equals("more") && arraylist != null) {
					if (result != null) {
						arraylist.addAll(result);
					}
				} else {
					arraylist = result;
				}

				if (arraylist != null && arraylist.size() > 0) {
					// For prizes with award IDs a, b and c, last becomes c; an empty or null list
					// resets it to "".
					last = arraylist.get(arraylist.size() - 1).getAwardID();
				} else {
					last = "";
				}
				adapter.setArrayList(arraylist);
				setDBdata(arraylist);
			}

			@Override
			public void error(String errorCode, String errorMsg, String errorData) {
				// On error only the indicators stop; the list and the cursor stay as they were.
				pullToRefreshView.onHeaderRefreshComplete();
				pullToRefreshView.onFooterRefreshComplete();
			}
		});
	}

	private void setDBdata(ArrayList<PrizeData> arraylist) {
	}

}
