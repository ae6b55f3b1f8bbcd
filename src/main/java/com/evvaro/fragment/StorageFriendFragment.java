package com.evvaro.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evbelio.main.R;
import com.evvaro.activity.BaseActivity;
import com.evvaro.activity.HomePageActivity;
import com.evvaro.activity.StorageFriendPrizeActivity;
import com.evvaro.adapter.StoragePrizeFriendFileAdapter;
import com.evvaro.data.PrizeFileData;
import com.evvaro.data.RequestVo;
import com.evvaro.db.SQLiteTemplate;
import com.evvaro.parser.PrizeFileParser;
import com.evvaro.utils.NetworkUtils;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StorageFriendFragment extends BaseFragment<HomePageActivity> implements
		PullToRefreshView.OnHeaderRefreshListener {

	private PullToRefreshView pullToRefreshView;
	private GridView mGridView;
	private ArrayList<PrizeFileData> arraylist;
	private StoragePrizeFriendFileAdapter adapter;

	private ImageView item_null;

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void findViewById() {
		mGridView = (GridView) activity
				.findViewById(R.id.frag_storage_friend_gridview);
		pullToRefreshView = (PullToRefreshView) activity
				.findViewById(R.id.frag_storage_friend_refresh);

		item_null = (ImageView) activity
				.findViewById(R.id.storage_friend_item_null);

	}

	@Override
	protected int loadViewLayout() {
		return R.layout.fragment_storage_friend;
	}

	@Override
	protected void processLogic() {
		if (arraylist == null)
			getFileFromNetwork();
		else
			adapter.setArrayList(arraylist);
	}

	@Override
	protected void setListener() {
		adapter = new StoragePrizeFriendFileAdapter(activity);

		mGridView.setAdapter(adapter);

		pullToRefreshView.setEnablePullLoadMoreDataStatus(false);

		pullToRefreshView.setOnHeaderRefreshListener(this);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(activity, StorageFriendPrizeActivity.class);
				intent.putExtra("mType", arraylist.get(position).getBusiTrade());
				intent.putExtra("number", arraylist.get(position).getCount());
				startActivity(intent);
			}
		});

	}

	public void updateData() {
		if (arraylist == null || arraylist.size() == 0)
			item_null.setVisibility(View.VISIBLE);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getFileFromNetwork();
	}

	private void getFileFromNetwork() {
		if (NetworkUtils.hasNetwork(activity)) {
			activity.showProgressDialog();
			RequestVo requestVo = new RequestVo();

			requestVo.context = activity;
			requestVo.requestUrl = "http://203.0.113.37:80/SurpriseShake2.0.0/getList";

			Map<String, String> map = new HashMap<String, String>();
			String method = "getPresentAward";
			map.put("accessToken", UserInfo.getAccessToken(activity));
			map.put("telephone", UserInfo.getTelephone(activity));
			map.put("actionName", method);
			map.put("startID", "");
			map.put("mType", "classify");
			map.put("loadType", "refresh");
			requestVo.requestDataMap = map;

			requestVo.jsonParser = new PrizeFileParser();

			activity.getDataFromServer(requestVo,
					new BaseActivity.DataCallback<ArrayList<PrizeFileData>>() {

						@Override
						public void processData(ArrayList<PrizeFileData> paramObject,
								String paramString) {
							arraylist = paramObject;

							adapter.setArrayList(arraylist);

							if (arraylist.size() == 0) {
								item_null.setVisibility(View.VISIBLE);
							} else {
								item_null.setVisibility(View.GONE);
							}
							pullToRefreshView.onHeaderRefreshComplete();
							activity.closeProgressDialog();
						}

						@Override
						public void error(String paramString1, String paramString2,
								String paramString3) {
							pullToRefreshView.onHeaderRefreshComplete();
							activity.closeProgressDialog();
						}
					});
		} else {
			String sql = "select * from tb_others where otherID='1000002'";
			try {
				String json = SQLiteTemplate.getInstance(false).queryForObject(
						new SQLiteTemplate.RowMapper<String>() {

							@Override
							public String mapRow(Cursor cursor, int index) {
								return cursor.getString(index);
							}

						}, sql, null);
				ArrayList<PrizeFileData> arrayList_file = new ArrayList<PrizeFileData>();
				JSONArray jsonArray = JSON.parseArray(json);
				int length = jsonArray.size();
				JSONObject jsonObject;
				PrizeFileData aData;
				for (int i = 0; i < length; i++) {
					jsonObject = jsonArray.getJSONObject(i);
					aData = new PrizeFileData();
					if (jsonObject.containsKey("imgThumbImage"))
						aData.setImgThumbImage(jsonObject
								.getString("imgThumbImage"));
					if (jsonObject.containsKey("busiTrade"))
						aData.setBusiTrade(jsonObject.getString("busiTrade"));
					if (jsonObject.containsKey("count"))
						aData.setCount(jsonObject.getString("count"));

					arrayList_file.add(aData);

				}
				arraylist = arrayList_file;
				adapter.setArrayList(arraylist);
				pullToRefreshView.onHeaderRefreshComplete();
			} catch (Exception e) {
				// 没有或读不出本地列表
				pullToRefreshView.onHeaderRefreshComplete();
				Toast.makeText(activity, "无网络连接", Toast.LENGTH_SHORT).show();
			}

		}
	}

	private static final int STOPSPLASH = 0;
	private static final long SPLASHTIME = 30 * 1;
	private Handler splashHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOPSPLASH:
				activity.setStorageDel(false);
				break;
			}
		}

	};
	
	public void setDelState(boolean stat) {
		if(stat){
			Toast.makeText(activity, "好友赠送宝贝无法删除", Toast.LENGTH_SHORT).show();
			Message msg = new Message();
			msg.what = STOPSPLASH;
			splashHandler.sendMessageDelayed(msg, SPLASHTIME);
		}
	}
}
