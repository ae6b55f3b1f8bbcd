/*
 * Lists the prizes the user can publish for same-city trading and opens the publish form for the
 * one tapped. Offline, prizes are read from the local database; online, all awards are fetched
 * from the server, sorted by pinyin, shown, and written back to the database in place of the saved
 * copy. A tap passes that PrizeData to PublishInfoActivity under "publishprize". A letter side bar
 * scrolls to the first prize under the touched letter through the adapter's alphaIndexer.
 */
package com.evvaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.evbelio.main.R;
import com.evvaro.SurpriseApplication;
import com.evvaro.adapter.ChoosePrizeListAdapter;
import com.evvaro.data.PrizeData;
import com.evvaro.data.RequestVo;
import com.evvaro.db.PrizeDataHelper;
import com.evvaro.db.SQLiteTemplate;
import com.evvaro.parser.StoragePrizeParser;
import com.evvaro.utils.NetworkUtils;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.MyLetterListView;
import com.evvaro.view.PinYinComparatorPrize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 同城发布：选择奖品
 */
public class PublishChoosePrizeActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView citywide_publish_listview;
	private MyLetterListView citywidepublish_myLetterListView;
	private Button citywide_publish_button;
	private CheckBox citywidepublish_list_choose;

	/**
	 * Null until loaded. onItemClick indexes into it by position, so it must stay in the same
	 * order as the adapter's rows.
	 */
	private ArrayList<PrizeData> arraylist;
	private ChoosePrizeListAdapter adapter;
	private PrizeData data;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	protected String setTitleBar() {
		return "选择奖品";
	}

	@Override
	protected void findViewById() {

		citywide_publish_listview = (ListView) findViewById(R.id.citywide_publish_listview);
		citywidepublish_myLetterListView = (MyLetterListView) findViewById(R.id.citywide_publish_myLetterListView);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_publish);
	}

	@Override
	protected void processLogic() {

		// The first run loads the data; if a list is already held, it is only pushed into the
		// existing adapter.
		if (arraylist == null) {
			getPrize();
		} else {
			adapter.setArrayList(arraylist);
		}

	}

	@Override
	protected void setListener() {

		citywide_publish_listview.setOnItemClickListener(this);
		citywidepublish_myLetterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		citywidepublish_list_choose = (CheckBox) view
				.findViewById(R.id.prize_list_choose);
		// Row position maps directly to the list index. This holds because the list is sorted
		// before setArrayList gives it to the adapter.
		data = arraylist.get(position);

		if (data != null) {
			Intent intent = new Intent(PublishChoosePrizeActivity.this,
					PublishInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("publishprize", data);
			intent.putExtras(bundle);
			startActivity(intent);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void getPrize() {

		// Offline path: prizes are read from PrizeDataHelper and bound without sorting.
		if (!NetworkUtils.hasNetwork(PublishChoosePrizeActivity.this)) {
			// 无网络连接时直接到数据库查询

			this.arraylist = PrizeDataHelper.getInstance(
					PublishChoosePrizeActivity.this).getPrize(
					10001, null);
			adapter = new ChoosePrizeListAdapter(context, (SurpriseApplication) getApplication(), arraylist, citywide_publish_listview);
			citywide_publish_listview.setAdapter(adapter);

		} else {
			// The progress dialog is closed both in processData and in error, so it does not stay
			// open after a failed request.
			showProgressDialog();

			RequestVo requestVo = new RequestVo();
			requestVo.context = PublishChoosePrizeActivity.this;
			requestVo.requestUrl = "http://203.0.113.37:80/SurpriseShake2.0.0/getList";

			Map<String, String> params = new HashMap<String, String>();
			String actionName = "getAllAward";
			params.put("accessToken", UserInfo.getAccessToken(PublishChoosePrizeActivity.this));
			params.put("telephone", UserInfo.getTelephone(PublishChoosePrizeActivity.this));
			params.put("actionName", actionName);

			requestVo.requestDataMap = params;
			requestVo.jsonParser = new StoragePrizeParser();

			getDataFromServer(requestVo, new DataCallback<ArrayList<PrizeData>>() {

				@Override
				public void processData(ArrayList<PrizeData> paramObject,String errorMsg) {
					
					PublishChoosePrizeActivity.this.arraylist = paramObject;
					adapter = new ChoosePrizeListAdapter(context, new SurpriseApplication(), arraylist,citywide_publish_listview);
					
					// Sorted in place with PinYinComparatorPrize before binding, so the
					// alphaIndexer positions and the tap indices both refer to the sorted order.
					Collections.sort(arraylist, new PinYinComparatorPrize());
					
					citywide_publish_listview.setAdapter(adapter); // 给ListView填充数据
					
					adapter.setArrayList(arraylist);
					// The database copy is replaced only after a successful response, so the
					// offline path sees the latest server list.
					setDBdata(arraylist);
					closeProgressDialog();
				}

				@Override
				public void error(String errorCode, String errorMsg,
						String errorData) {
					closeProgressDialog();
				}
			});
		}
	}
	

	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			// The side bar's "●" entry is looked up in alphaIndexer under the key "【".
			if (("●").equals(s))
				s = "【";
			if (adapter != null && adapter.alphaIndexer.get(s) != null) {
				int position = adapter.alphaIndexer.get(s);
				citywide_publish_listview.setSelection(position);
			}
		}
	}

	/**
	 * 设置数据库数据
	 */
	private void setDBdata(ArrayList<PrizeData> prizeList) {

		// Rows in tb_award whose prizeType is "my" are deleted before the new list is saved, so
		// repeated loads do not pile up duplicate entries.
		SQLiteTemplate sqlt = SQLiteTemplate.getInstance(false);
		sqlt.deleteByField("tb_award", "prizeType", "my");
		PrizeDataHelper.getInstance(PublishChoosePrizeActivity.this).savePrize(
				prizeList);
	}

}
