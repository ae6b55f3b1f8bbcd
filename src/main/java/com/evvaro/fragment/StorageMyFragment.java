/*
 * Shows the user's own prizes in a grid, fetched from the server when online and cached in the
 * local tb_award table, or read back from that cache when offline. The loaded list is kept in
 * arraylist, which the adapter displays and which delete requests index into by grid position.
 * Deleting goes through a confirmation dialog raised by the adapter callback, then a server call
 * whose success removes the entry from the database, the list and the grid. updateData refetches
 * only when the activity reports a change, and setDelState switches the adapter between normal and
 * delete mode.
 */
package com.evvaro.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.evbelio.main.R;
import com.evvaro.activity.BaseActivity;
import com.evvaro.activity.HomePageActivity;
import com.evvaro.activity.PrizeDetailsActivity;
import com.evvaro.adapter.StoragePrizeMyAdapter;
import com.evvaro.data.PrizeData;
import com.evvaro.data.RequestVo;
import com.evvaro.db.PrizeDataHelper;
import com.evvaro.db.SQLiteTemplate;
import com.evvaro.dialog.CustomDialog;
import com.evvaro.parser.StoragePrizeParser;
import com.evvaro.parser.StringParser;
import com.evvaro.utils.NetworkUtils;
import com.evvaro.utils.UpdateState;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StorageMyFragment extends BaseFragment<HomePageActivity> implements
		PullToRefreshView.OnHeaderRefreshListener {

	private PullToRefreshView pullToRefreshView;
	private GridView mGridView;
	private ArrayList<PrizeData> arraylist;
	private StoragePrizeMyAdapter adapter;

	private ImageView item_null;
	/**
	 * Mirrors the adapter's delete mode, so a pull-to-refresh can ask the activity to leave it.
	 */
	private boolean delState = false;

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void findViewById() {
		mGridView = (GridView) activity
				.findViewById(R.id.frag_storage_my_gridview);
		pullToRefreshView = (PullToRefreshView) activity
				.findViewById(R.id.frag_storage_my_refresh);

		item_null = (ImageView) activity
				.findViewById(R.id.storage_my_item_null);
	}

	@Override
	protected int loadViewLayout() {
		return R.layout.fragment_storage_my;
	}

	@Override
	protected void processLogic() {
		// Rebinds a kept list instead of refetching. The adapter comes from setListener, which
		// must have run first.
		if (arraylist == null)
			getPrize();
		else
			adapter.setArrayList(arraylist);
	}

	@Override
	protected void setListener() {
		// The adapter reports taps back here. Opening details passes the PrizeData and its
		// position, and deletion asks for confirmation first.
		adapter = new StoragePrizeMyAdapter(activity, activity.app, new StoragePrizeMyAdapter.StoragePrizeAdapterCallBack() {

			@Override
			public void gotoPrizeDetail(int position, PrizeData dPrizeData) {
				activity.startActivity(new Intent(activity,
						PrizeDetailsActivity.class).putExtra("prizeData",
						dPrizeData).putExtra("position", position));
			}

			@Override
			public void delPrize(final int position) {
				final CustomDialog.Builder builder = new CustomDialog.Builder(
						activity);
				builder.setTitle("是否删除奖品？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The product and business IDs of the entry at this position
								// identify the prize to the server, and the position is kept for
								// removing the entry locally once the server succeeds.
								StorageMyFragment.this.delPrize(position,
										arraylist.get(position).getsUserProID(),
										arraylist.get(position).getsBusinessID());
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
				final CustomDialog customDialog = builder.create();
				builder.show(customDialog);
			}
		});

		mGridView.setAdapter(adapter);

		pullToRefreshView.setEnablePullLoadMoreDataStatus(false);

		pullToRefreshView.setOnHeaderRefreshListener(this);

	}

	public void updateData() {
		// Refetch only when the activity's storage flag is set and the user is registered. The
		// flag is set to false through UpdateState before fetching.
		if (activity.storageMyState && activity.getRegisterState()) {
			UpdateState.setMyStorageState(activity, false);
			getPrize();
		}
		
		if (arraylist == null || arraylist.size() == 0)
			item_null.setVisibility(View.VISIBLE);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A refresh made while in delete mode asks the activity to leave that mode before
		// reloading.
		if (delState)
			activity.setStorageDel(false);
		getPrize();
	}

	public void setDelState(boolean stat) {
		// The adapter and the flag are updated together, so onHeaderRefresh sees the current mode.
		adapter.changeStaus(stat);
		delState = stat;
	}

	private void getPrize() {
		if (NetworkUtils.hasNetwork(activity)) {
			activity.showProgressDialog();
			RequestVo requestVo = new RequestVo();

			requestVo.context = activity;
			requestVo.requestUrl = "http://203.0.113.37:80/SurpriseShake2.0.0/getList";

			Map<String, String> map = new HashMap<String, String>();
			String method = "getAward";
			map.put("accessToken", UserInfo.getAccessToken(activity));
			map.put("telephone", UserInfo.getTelephone(activity));
			map.put("actionName", method);
			requestVo.requestDataMap = map;

			requestVo.jsonParser = new StoragePrizeParser();

			activity.getDataFromServer(requestVo,
					new BaseActivity.DataCallback<ArrayList<PrizeData>>() {

						@Override
						public void processData(ArrayList<PrizeData> paramObject,
								String paramString) {
							// The server list replaces the old one, and setDBdata then rewrites
							// the cache so that offline loads match it.
							arraylist = paramObject;
							if (arraylist.size() == 0) {
								item_null.setVisibility(View.VISIBLE);
							} else {
								item_null.setVisibility(View.GONE);
							}
							adapter.setArrayList(arraylist);
							pullToRefreshView.onHeaderRefreshComplete();
							setDBdata(arraylist);
							activity.closeProgressDialog();
						}

						@Override
						public void error(String paramString1, String paramString2,
								String paramString3) {
							// On error the old list stays, and only the refresh header and the
							// progress dialog are closed.
							pullToRefreshView.onHeaderRefreshComplete();
							activity.closeProgressDialog();
						}
					});
		} else {
			// Offline, the list comes from the cache written by setDBdata, and no empty-state
			// update is made on this path.
			arraylist = PrizeDataHelper.getInstance(activity).getPrize(
					PrizeDataHelper.GET_my_prize, null);
			adapter.setArrayList(arraylist);
			pullToRefreshView.onHeaderRefreshComplete();
		}
	}

	/**
	 * No progress dialog is shown for the delete request, and nothing changes locally when the
	 * server reports an error.
	 */
	private void delPrize(final int position, String productID, String busid) {
		RequestVo requestVo = new RequestVo();

		requestVo.context = activity;
		requestVo.requestUrl = "http://203.0.113.37:80/SurpriseShake2.0.0/opreInfo";

		Map<String, String> map = new HashMap<String, String>();
		String method = "deleteAward";
		map.put("accessToken", UserInfo.getAccessToken(activity));
		map.put("telephone", UserInfo.getTelephone(activity));
		map.put("actionName", method);
		map.put("productID", productID);
		map.put("busiID", busid);
		requestVo.requestDataMap = map;

		requestVo.jsonParser = new StringParser();

		activity.getDataFromServer(requestVo, new BaseActivity.DataCallback<String>() {

			@Override
			public void processData(String paramObject, String paramString) {
				// Local removal waits for server success. The tb_award row with this entry's
				// awardID is deleted, then the entry is dropped from the list and the grid is
				// rebound, so the position must still point at the same entry when the reply
				// arrives.
				SQLiteTemplate.getInstance(false).deleteByField("tb_award",
						"awardID", arraylist.get(position).getAwardID());
				arraylist.remove(position);
				adapter.setArrayList(arraylist);
			}

			@Override
			public void error(String paramString1, String paramString2,
					String paramString3) {
			}
		});
	}

	private void setDBdata(ArrayList<PrizeData> arraylist) {
		// Clears every cached row whose prizeType is my before saving the fresh list, so prizes
		// deleted on the server do not stay in the offline cache.
		SQLiteTemplate.getInstance(false).deleteByField("tb_award", "prizeType",
				"my");
		PrizeDataHelper.getInstance(activity).savePrize(arraylist);
	}

}
