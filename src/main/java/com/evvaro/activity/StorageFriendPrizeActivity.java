/*
 * Shows prizes in a grid, paged by pull-to-refresh. A header pull reloads from the start and a
 * footer pull appends the next page, both through getPrize, which sends loadType and the startID
 * cursor. startID holds the award ID of the last loaded item, so each "more" request continues
 * after it; it is reset to "" for a refresh or when the list is empty. The adapter callback opens
 * a detail screen or, after a confirmation dialog, calls delPrize, which asks the server to delete
 * the award and on success drops that position locally. The "mType" intent extra is both the title
 * and a request filter.
 */
package com.evvaro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.evbelio.main.R;
import com.evvaro.SurpriseApplication;
import com.evvaro.adapter.StoragePrizeMyAdapter;
import com.evvaro.data.PrizeData;
import com.evvaro.data.RequestVo;
import com.evvaro.dialog.CustomDialog;
import com.evvaro.parser.StoragePrizeParser;
import com.evvaro.parser.StringParser;
import com.evvaro.utils.NetworkUtils;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StorageFriendPrizeActivity extends BaseActivity implements
		 PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	private SurpriseApplication app;
	private PullToRefreshView pullToRefreshView;
	private GridView mGridView;
	/**
	 * Paging cursor: "" asks for the first page, otherwise the award ID after which the next page
	 * starts.
	 */
	private String startID;
	/**
	 * Read from the "mType" extra in loadViewLayout; null or empty gives a null title, and the
	 * same value is sent as the "mType" request parameter.
	 */
	private String titleBar;
	private ArrayList<PrizeData> arraylist;

	private StoragePrizeMyAdapter adapter;

	@Override
	protected String setTitleBar() {
		if(titleBar==null || titleBar.equals(""))
			return null;
		else
			return titleBar;
	}

	@Override
	protected void findViewById() {
		mGridView = (GridView) findViewById(R.id.frag_storage_friend_gridview);
		pullToRefreshView=(PullToRefreshView)findViewById(R.id.frag_storage_friend_refresh);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_storage_friend);
		app = (SurpriseApplication) getApplicationContext();
		Intent i=getIntent();
		titleBar=i.getStringExtra("mType");
	}

	@Override
	protected void processLogic() {
		startID = "";
		getPrize("refresh");
	}

	@Override
	protected void setListener() {

		adapter = new StoragePrizeMyAdapter(context, app,
				new StoragePrizeMyAdapter.StoragePrizeAdapterCallBack() {

					@Override
					public void gotoPrizeDetail(int position, PrizeData data) {
						startActivity(new Intent(StorageFriendPrizeActivity.this,
								 PrizeDetailsActivity.class)
								.putExtra("prizeData", data).putExtra("position", position));
					}

					@Override
					public void delPrize(final int position) {
						CustomDialog.Builder builder = new CustomDialog.Builder(StorageFriendPrizeActivity.this);
						builder.setTitle("是否删除奖品？");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Reads the product and business IDs from arraylist at the
										// moment the user confirms, using the position given by
										// the adapter.
										StorageFriendPrizeActivity.this.delPrize(position, arraylist.get(
												position).getsUserProID(),
												arraylist.get(position)
														.getsBusinessID());
										dialog.cancel();
									}
								});

						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});
						CustomDialog customDialog = builder.create();
						builder.show(customDialog);
					}
				});
		mGridView.setAdapter(adapter);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Clearing the cursor before the request makes the server return the first page again.
		startID="";
		getPrize("refresh");
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		getPrize("more");
	}
	@Override
	public void onClick(View v) {

	}

	private void getPrize(final String loadType) {
		// With no network, no request is made and both indicators are stopped so a pull does not
		// keep spinning; startID and the list stay as they were.
		if (!NetworkUtils.hasNetwork(context)) {
			pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();
			return;
		}
		RequestVo requestVo = new RequestVo();
		requestVo.context = context;

		requestVo.requestUrl = "http://203.0.113.1:80/SurpriseShake2.0.0/getList";

		Map<String, String> map = new HashMap<String, String>();
		map.put("accessToken", UserInfo.getAccessToken(context));
		map.put("telephone", UserInfo.getTelephone(context));
		map.put("actionName", "getPresentAward");
		map.put("loadType", loadType);//刷新方式
		map.put("startID", startID);//刷新ID
		map.put("mType", titleBar);
		requestVo.requestDataMap = map;

		requestVo.jsonParser = new StoragePrizeParser();

		getDataFromServer(requestVo,
				new DataCallback<ArrayList<PrizeData>>() {

					@Override
					public void processData(ArrayList<PrizeData> paramObject,
							String paramString) {
						// Only a "more" load with an existing list appends; a refresh or a first
						// load replaces the list. A null page on "more" leaves the list unchanged.
						// Example: 10 items loaded and a "more" page of 5 gives 15 items.
						if(loadType.equals("more") && arraylist != null) {
							if(paramObject != null)
								arraylist.addAll(paramObject);
						} else
							arraylist = paramObject;
						// The cursor moves to the last item's award ID, item 15 in the example
						// above; an empty or null list resets it to "" so the next load starts
						// over.
						if(arraylist!=null&&arraylist.size()>0)
							startID=arraylist.get(arraylist.size()-1).getAwardID();
						else
							startID="";
						adapter.changeArrayList(arraylist);
						// Both indicators are completed whichever pull started the load, since
						// only one of them is active.
						pullToRefreshView.onHeaderRefreshComplete();
						pullToRefreshView.onFooterRefreshComplete();
						setDBdata(arraylist);
						
					}

					@Override
					public void error(String errorCode, String errorMsg,
							String errorData) {
						// A failed load only stops the indicators; list and cursor are left
						// unchanged.
						pullToRefreshView.onHeaderRefreshComplete();
						pullToRefreshView.onFooterRefreshComplete();
					}
				});
	}

	private void delPrize(final int position, String productID, String busid) {
		RequestVo requestVo = new RequestVo();
		requestVo.context = context;

		requestVo.requestUrl = "http://203.0.113.1:80/SurpriseShake2.0.0/opreInfo";

		Map<String, String> map = new HashMap<String, String>();
		map.put("accessToken", UserInfo.getAccessToken(context));
		map.put("telephone", UserInfo.getTelephone(context));
		map.put("actionName", "deleteAward");
		map.put("productID", productID);
		map.put("busiID", busid);
		requestVo.requestDataMap = map;

		requestVo.jsonParser = new StringParser();

		getDataFromServer(requestVo, new DataCallback<String>() {

			@Override
			public void processData(String paramObject, String paramString) {
				// The local list is trimmed on success instead of reloading, so startID is left as
				// it was.
				arraylist.remove(position);
				adapter.changeArrayList(arraylist);
			}

			@Override
			public void error(String errorCode, String errorMsg,
					String errorData) {

			}
		});
	}
	
	private void setDBdata(ArrayList<PrizeData> arraylist) {
	}
	
}
