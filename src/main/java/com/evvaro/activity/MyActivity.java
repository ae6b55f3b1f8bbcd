/*
 * Lists business activities for the user's city in a pull-to-refresh list that only pages forward.
 * processLogic shows a progress dialog and loads the first page with an empty start ID. Each
 * footer pull loads the page after the last loaded activity's ID and hands it to the adapter.
 * Tapping a row with a non-blank URL opens that URL in a web-view layout titled with the
 * activity's name.
 */
package com.evvaro.activity;

import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evbelio.main.R;
import com.evvaro.adapter.BusActivityAdapter;
import com.evvaro.data.BusActivityData;
import com.evvaro.data.RequestVo;
import com.evvaro.dialog.CustomProgressDialog;
import com.evvaro.parser.ActivityParser;
import com.evvaro.utils.NetworkUtils;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.PullToRefreshView;
import com.evvaro.view.custom.ActivityWebViewLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private ListView busListView;
	private BusActivityAdapter busAdapter;
	private PullToRefreshView mPullToRefreshView;
	private CustomProgressDialog progressDialog;
	/**
	 * Holds only the most recent page, because each response replaces it; onFooterRefresh reads
	 * its last element as the next start ID.
	 */
	ArrayList<BusActivityData> activityList = new ArrayList<BusActivityData>();

	/**
	 * Creates the dialog on first use and reuses the same instance on later calls.
	 */
	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在获取活动信息...");
		}
		progressDialog.show();
	}

	/**
	 * position is passed straight to addArrayList; both callers here pass 1.
	 */
	private void loadData(final String startID, final int position) {
		RequestVo reqVo = new RequestVo();
		reqVo.context = this;
		reqVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/getList";
		Map<String, String> params = new HashMap<String, String>();
		String actionName = "getBusiActivity";
		params.put("actionName", actionName);
		params.put("city", UserInfo.getCity(this));
		params.put("startID", startID);
		reqVo.requestDataMap = params;
		reqVo.jsonParser = new ActivityParser(this);
		getDataFromServer(reqVo,
				new DataCallback<ArrayList<BusActivityData>>() {
					@Override
					public void processData(ArrayList<BusActivityData> paramObject, String errorMsg) {
						activityList = paramObject;
						busAdapter.addArrayList(position, activityList);
						busAdapter.notifyDataSetChanged();
						mPullToRefreshView.onFooterRefreshComplete();
						// The short-page check is skipped for the first load (empty startID), so a
						// small first page leaves load-more enabled. A later page of, say, 4 items
						// disables load-more and tells the user there is no more data.
						if (!"".equals(startID)) {
							if (activityList != null&& activityList.size() < 6) {
								mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
								Toast.makeText(MyActivity.this,"没有更多数据了",Toast.LENGTH_LONG).show();
							}
						}
						if (progressDialog != null)
							progressDialog.dismiss();
						mPullToRefreshView.onHeaderRefreshComplete();
						mPullToRefreshView.onFooterRefreshComplete();
					}

					@Override
					public void error(String errorCode, String errorMsg, String errorData) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(MyActivity.this, "啊哦，加载出错...",Toast.LENGTH_LONG).show();
					}
				});
		// The refresh indicators are also ended here, right after the request is issued, as well
		// as in the success callback.
		mPullToRefreshView.onHeaderRefreshComplete();
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (NetworkUtils.hasNetwork(MyActivity.this)) {
			String startID = "";
			// An empty list yields an empty startID, which requests the first page again.
			if (activityList.size() > 0) {
				startID = activityList.get(activityList.size() - 1).getsActivityID();
			}
			loadData(startID, 1);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected String setTitleBar() {
		return "今日活动";
	}

	@Override
	protected void findViewById() {
		busListView = (ListView) findViewById(R.id.activity_content_listview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.activity_content_layout);
		busAdapter = new BusActivityAdapter(MyActivity.this, activityList);
		busListView.setAdapter(busAdapter);
	}

	@Override
	protected void loadViewLayout() {
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_activity_layout);
	}

	@Override
	protected void processLogic() {
		startProgressDialog();
		loadData("", 1);
	}

	@Override
	protected void setListener() {
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Header pulls are disabled, which matches the empty onHeaderRefresh.
		mPullToRefreshView.setEnablePullTorefresh(false);
		// 设置item布监听
		busListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BusActivityData activityData = busAdapter.getData(position);
				// Rows whose URL is blank after trimming ignore taps.
				if(!activityData.getUrl().trim().equals("")){
					new ActivityWebViewLayout(MyActivity.this).show(activityData.getUrl(), activityData.getsActivityTitle(), true);
				}
			}
		});
	}

}
