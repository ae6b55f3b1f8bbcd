/*
 * Lists businesses in the user's city, filtered by a trade type chosen from a popup and paged by
 * pull-to-refresh. processLogic first loads the trade types; their success callback starts the
 * first business load and builds the popup over arrayType, whose first entry means no filter.
 * Paging state is the pair startID and iProSum, taken from the last item of the latest page and
 * sent with each request. A header refresh or a new type choice clears both so the server returns
 * the first page, while a footer refresh keeps them to get the next one. The popup exists only
 * after the types arrive.
 */
package com.evvaro.activity;

import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.adapter.BusinessListAdapter;
import com.evvaro.adapter.BusinessTypeAdapter;
import com.evvaro.data.BusinessTypeData;
import com.evvaro.data.BusinessinfoData;
import com.evvaro.data.RequestVo;
import com.evvaro.parser.BusinessTypeParser;
import com.evvaro.parser.BusinessinfoParser;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserBusinessActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private TextView topText;
	private RelativeLayout topClick;
	private ListView listView;
	private BusinessListAdapter adapter;
	private ListView typeList;
	private BusinessTypeAdapter typeAdapter;
	/**
	 * Filled once by the type-list callback: a synthetic first entry followed by the server's
	 * types, and shared with the popup's adapter.
	 */
	private ArrayList<BusinessTypeData> arrayType = new ArrayList<BusinessTypeData>();
	private ArrayList<BusinessinfoData> arrayList;
	private PopupWindow popupwindow;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Together with iProSum this forms the paging cursor; both "" request the first page and also
	 * mark the next result as a replacement rather than an append.
	 */
	private String startID = "";
	private String iProSum = "";
	/**
	 * "" sends an empty "mType", meaning no filter, the same as choosing the synthetic first type
	 * entry.
	 */
	private String businessType = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_business_top_click:
			// popupwindow is null until the trade types have loaded, so clicks before then do
			// nothing.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			} else if (popupwindow != null) {
				popupwindow.showAsDropDown(v, 0, 0);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected String setTitleBar() {
		return "商家";
	}

	@Override
	protected void findViewById() {
		topClick = (RelativeLayout) findViewById(R.id.user_business_top_click);
		topText = (TextView) findViewById(R.id.user_business_top_text);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.user_business_list_refresh);
		listView = (ListView) findViewById(R.id.user_business_list_gridview);

		adapter = new BusinessListAdapter(context);

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_user_business);
	}

	@Override
	protected void processLogic() {
		getBusinessTypeFromNetwork();
	}

	@Override
	protected void setListener() {
		listView.setAdapter(adapter);

		topClick.setOnClickListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		getDataFromNetwork();
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Clearing the cursor makes getDataFromNetwork request the first page and replace the
		// list.
		startID = "";
		iProSum = "";
		getDataFromNetwork();
	}
	private void initmPopupWindowView() {
		// get screen size
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）

		// set view to popModel
		View customView = getLayoutInflater().inflate(
				R.layout.activity_user_business_type, null, false);
		// The popup is sized from the screen: half the width and 60% of the height, e.g. a
		// 1080x1920 screen gives 540x1152 pixels.
		popupwindow = new PopupWindow(customView, (int) (width * 0.5),
				(int) (height * 0.6));
		// animation set
		popupwindow.setAnimationStyle(R.style.slide_right_left);
		popupwindow.setFocusable(true);
		popupwindow.setOutsideTouchable(true);
		// a background lets a touch outside dismiss the popup
		popupwindow.setBackgroundDrawable(new BitmapDrawable());

		// the widget of popModel
		typeList = (ListView) customView
				.findViewById(R.id.user_business_typelist);
		typeAdapter = new BusinessTypeAdapter(context);
		typeList.setAdapter(typeAdapter);
		// The adapter gets the arrayType list itself, which already holds every type by the time
		// this method runs.
		typeAdapter.setArrayList(arrayType);

		typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A new type restarts paging from the first page, and its name replaces the top
				// bar text.
				businessType = arrayType.get(position).getBusiTrade();
				topText.setText(businessType);
				popupwindow.dismiss();
				startID = "";
				iProSum = "";
				getDataFromNetwork();
			}
		});
	}

	private void getBusinessTypeFromNetwork() {
		RequestVo requestVo = new RequestVo();
		requestVo.context = context;

		requestVo.requestUrl = "http://203.0.113.1:80/SurpriseShake2.0.0/getList";
		requestVo.jsonParser = new BusinessTypeParser();

		Map<String, String> map = new HashMap<String, String>();

		map.put("actionName", "getBusiTrades");
		map.put("city", UserInfo.getCity(context));

		requestVo.requestDataMap = map;

		getDataFromServer(requestVo,
				new DataCallback<ArrayList<BusinessTypeData>>() {

					@Override
					public void processData(
							ArrayList<BusinessTypeData> paramObject,
							String paramString) {
						// The first business load starts here, before arrayType is filled; it does
						// not depend on it because businessType is still "".
						getDataFromNetwork();
						BusinessTypeData data = new BusinessTypeData();
						// Synthetic first entry with an empty count; choosing it sets businessType
						// to this label, which getDataFromNetwork turns back into an empty filter.
						data.setBusiTrade("全部分类");
						data.setCount("");
						arrayType.add(data);
						arrayType.addAll(paramObject);
						initmPopupWindowView();
					}

					@Override
					public void error(String errorCode, String errorMsg,
							String errorData) {

					}
				});
	}

	private void getDataFromNetwork() {
		// The progress dialog opened for each request is closed in both the success and error
		// callbacks.
		showProgressDialog();
		RequestVo requestVo = new RequestVo();
		requestVo.context = context;

		requestVo.requestUrl = "http://203.0.113.1:80/SurpriseShake2.0.0/getList";
		requestVo.jsonParser = new BusinessinfoParser();

		Map<String, String> map = new HashMap<String, String>();

		map.put("actionName", "getBusiInfo");
		map.put("city", UserInfo.getCity(context));
		map.put("startID", startID);// ID
		map.put("iProSum", iProSum);
		// Example: with the synthetic entry chosen, the request carries mType "" rather than the
		// label; any other type name is sent as it is.
		if (businessType.equals("全部分类")) {
			map.put("mType", "");// 商家类型
		} else {
			map.put("mType", businessType);// 商家类型
		}

		requestVo.requestDataMap = map;

		getDataFromServer(requestVo,
				new DataCallback<ArrayList<BusinessinfoData>>() {

					@Override
					public void processData(
							ArrayList<BusinessinfoData> paramObject,
							String paramString) {
						// The replace-or-append choice is made from startID before it is advanced
						// below, so a first-page result always replaces.
						if (startID.equals(""))
							arrayList = paramObject;
						else
							arrayList.addAll(paramObject);
						// An empty page leaves the cursor unchanged, so a later footer pull sends
						// the same request again.
						if (paramObject.size() > 0) {
							startID = paramObject
									.get(paramObject.size() - 1).getsBusinessID();
							iProSum = paramObject
									.get(paramObject.size() - 1).getiProSum();
						}
						adapter.setArrayList(arrayList);
						closeProgressDialog();
						mPullToRefreshView.onHeaderRefreshComplete();
						mPullToRefreshView.onFooterRefreshComplete();
					}

					@Override
					public void error(String errorCode, String errorMsg,
							String errorData) {
						// On failure the cursor and list stay unchanged; only the dialog and the
						// indicators are cleared.
						closeProgressDialog();
						mPullToRefreshView.onHeaderRefreshComplete();
						mPullToRefreshView.onFooterRefreshComplete();
					}
				});
	}
}
