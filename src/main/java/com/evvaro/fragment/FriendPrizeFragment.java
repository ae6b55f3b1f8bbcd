/*
 * Shows a friend's prizes grouped into categories in a single-page, pull-to-refresh grid. Each
 * load fetches the whole list from the server and gives it to the adapter; a header pull repeats
 * the same request. Tapping a category opens the next screen with that category's trade type and
 * the friend ID.
 */
package com.evvaro.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evbelio.main.R;
import com.evvaro.activity.BaseActivity;
import com.evvaro.activity.FriendPrizeActivity;
import com.evvaro.activity.FriendPrizeActivityNextActivity;
import com.evvaro.adapter.StoragePrizeFriendFileAdapter;
import com.evvaro.data.PrizeFileData;
import com.evvaro.data.RequestVo;
import com.evvaro.parser.PrizeFileParser;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FriendPrizeFragment extends BaseFragment<FriendPrizeActivity>
		implements PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Friend whose categories are requested; null if the no-argument constructor was used.
	 */
	private String friendID;
	private StoragePrizeFriendFileAdapter adapter;
	private GridView mGridView;
	private PullToRefreshView pullToRefreshView;
	private ArrayList<PrizeFileData> arraylist;

	public FriendPrizeFragment() {
	}

	public FriendPrizeFragment(String friendID) {
		this.friendID = friendID;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void findViewById() {
		mGridView = (GridView) activity
				.findViewById(R.id.frag_storage_friend_gridview);
		pullToRefreshView = (PullToRefreshView) activity
				.findViewById(R.id.frag_storage_friend_refresh);
	}

	@Override
	protected int loadViewLayout() {
		return R.layout.fragment_storage_friend;
	}

	@Override
	protected void processLogic() {
		// The first load is the same request a header pull sends.
		getFileFromNetwork();
	}

	@Override
	protected void setListener() {
		adapter = new StoragePrizeFriendFileAdapter(activity);
		mGridView.setAdapter(adapter);
		// Footer loading is turned off since every request asks for the full list with an empty
		// start ID.
		pullToRefreshView.setEnablePullLoadMoreDataStatus(false);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(activity,FriendPrizeActivityNextActivity.class);
				// Reads arraylist at the tapped position, the same list last given to the adapter.
				intent.putExtra("mType", arraylist.get(position).getBusiTrade()); 
				intent.putExtra("friendID", friendID);
				startActivity(intent);
			}
		});
		
	}

	@Override
	protected void updateData() {

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getFileFromNetwork();
	}

	private void getFileFromNetwork() {

		RequestVo requestVo = new RequestVo();
		requestVo.context = activity;
		requestVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/getList";

		Map<String, String> params = new HashMap<String, String>();

		params.put("accessToken", UserInfo.getAccessToken(activity));
		params.put("telephone", UserInfo.getTelephone(activity));
		// Every parameter except friendID is fixed, so each call repeats the same request.
		params.put("actionName", "getFriendAward2");
		params.put("friendID", friendID);
		params.put("loadType", "refresh");
		params.put("startID", "");
		params.put("mType", "classify");

		
		requestVo.requestDataMap = params;
		requestVo.jsonParser = new PrizeFileParser();

		activity.getDataFromServer(requestVo,
				new BaseActivity.DataCallback<ArrayList<PrizeFileData>>() {

					@Override
					public void processData(
							ArrayList<PrizeFileData> paramObject, String errorMsg) {
						// Replaces the list wholesale, including with null, and passes it to the
						// adapter.
						arraylist = paramObject;
						adapter.setArrayList(arraylist);
						pullToRefreshView.onHeaderRefreshComplete();
					}

					@Override
					public void error(String errorCode, String errorMsg,
							String errorData) {
						// Errors keep the current grid and only end the refresh indicator.
						pullToRefreshView.onHeaderRefreshComplete();
					}
				});
	}
}
