/*
 * Shows a paged list of local prizes fetched from a server, filtered by a category and a sort
 * order picked from two full-screen drop-down popups or sent in a local broadcast. processLogic
 * requests the categories (their arrival builds the category popup), builds the fixed sort popup,
 * and loads page 1 once a stored location exists. Every reload path shares the fields busiTrade,
 * orderType and index. A header pull reloads page 1, and a footer pull appends the next page keyed
 * by the last row's operate date. Buying a row sends a request; on the success reply an icon flies
 * to the bottom storage button, then the row animates and is removed from prizeList.
 */
package com.evvaro.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbelio.main.R;
import com.evvaro.SurpriseApplication;
import com.evvaro.activity.BaseActivity;
import com.evvaro.activity.FriendInfoAcivity;
import com.evvaro.activity.HomePageActivity;
import com.evvaro.activity.PrizeDetailsActivity;
import com.evvaro.activity.user.UserInfoActivity;
import com.evvaro.adapter.BusinessListAdapter;
import com.evvaro.adapter.CityWidePrizeAdapter;
import com.evvaro.adapter.CityWideTypeAdapter;
import com.evvaro.data.CityWidePrize;
import com.evvaro.data.CityWideType;
import com.evvaro.data.CityWideUser;
import com.evvaro.data.RequestVo;
import com.evvaro.parser.CityWidePrizeParser;
import com.evvaro.parser.CityWideTypeParser;
import com.evvaro.parser.CityWideUserParser;
import com.evvaro.parser.StringParser;
import com.evvaro.utils.NetworkUtils;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.BottomItemView;
import com.evvaro.view.ClassifyPopupWindow;
import com.evvaro.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the pull-to-refresh listener for both ends and as the adapter callback that routes
 * clicks inside a prize row.
 */
public class CityWideFragment extends BaseFragment<HomePageActivity> implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener,
		CityWidePrizeAdapter.Callback {
	private BusinessListAdapter adapter;
	private ListView citywideList;// ListView
	private PullToRefreshView mPullToRefreshView; // 下拉刷新
	private CityWidePrizeAdapter prizeadapter; // ListView适配器
	/**
	 * Backing list handed to prizeadapter; a refresh replaces it with the server result, and a
	 * finished purchase animation removes an item from it.
	 */
	private ArrayList<CityWidePrize> prizeList;
	private RelativeLayout citywide_classify, citywide_sort;
	private TextView citywide_classify_text, citywide_sort_text;
	private PopupWindow popupwindow, sortpopupwindow;
	private CityWideTypeAdapter typeAdapter;
	private ListView typeList, ordertypeList;
	private ArrayAdapter<String> sortAdapter;
	private ViewGroup anim_mask_layout;
	/**
	 * An entry's position is sent as orderType, so the order matters: picking the third entry
	 * sends "2", and the broadcast receiver parses orderType back into an index here.
	 */
	final String[] sortItem = { "智能排序", "距离最近", "价格从低到高", "价格从高到低" };
	private BottomItemView storageView;// 底部仓库图标
	/**
	 * Categories from the server; initmPopupWindowView inserts an extra "全部分类" entry at index 0,
	 * ahead of them.
	 */
	private ArrayList<CityWideType> arrayType = new ArrayList<CityWideType>();
	private String startID = "";// 获取更多的标记符
	private String iProSum = "";// 总共的数据条数
	private String sortType = "";
	/**
	 * The default matches the label of the extra first category, so the first load and picking
	 * that entry send the same value.
	 */
	private String busiTrade = "全部分类"; //分类类型
	private String orderType = "0"; //排序类型
	/**
	 * Sent only by the first load and by the broadcast reload; other reloads pass
	 * CityWidePrizeAdapter.currentTimeTag instead.
	 */
	private String currentTime = ""; //获取最新的数据类型
	private ImageView buyImg;//购买动画物体
	/**
	 * Row of the most recent click in clickCityWidePrize; the row animation after a purchase plays
	 * on whatever this holds when the flight ends.
	 */
	private View itemView;//购买后的那个list内的item
	/**
	 * Purchase button last tapped; its window position is where the flying icon starts.
	 */
	private View clickView;
	/**
	 * Page number sent as pageIndex; every reload path resets it to 1 and each footer pull
	 * increments it.
	 */
	private int index = 1;
	public ImageView nullView;

	@Override
	public void onClick(View v) {
		// Highlights the tapped menu's text, greys the other one, then toggles that menu's popup.
		// The category popup stays null until categories arrive, so a tap before then only
		// recolors.
		switch (v.getId()) {
		case R.id.citywide_classify:
			citywide_classify_text.setTextColor(getResources().getColor(R.color.top_titlebar));
			citywide_sort_text.setTextColor(Color.parseColor("#9E9E9E"));
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			} else if (popupwindow != null) {
				popupwindow.showAsDropDown(v, 0, 0);
			}
			break;
		case R.id.citywide_sort:
			citywide_sort_text.setTextColor(getResources().getColor(R.color.top_titlebar));
			citywide_classify_text.setTextColor(Color.parseColor("#9E9E9E"));
			// Closes the category drop-down first so the two popups are not open at once.
			if(popupwindow!=null&&popupwindow.isShowing()){
				popupwindow.dismiss();
			}
			if (sortpopupwindow != null && sortpopupwindow.isShowing()) {
				sortpopupwindow.dismiss();
			} else {
				// sortpopupwindow is built in initSortPopupWindowView, which processLogic calls
				// without any network wait.
				sortpopupwindow.showAsDropDown(v, 0, 0);
			}
			break;
		}

	}

	@Override
	protected void findViewById() {
		// The two menu views are looked up inside the fragment_view_classify container; the
		// remaining views come from the activity's whole hierarchy.
		View view = activity.findViewById(R.id.fragment_view_classify);
		citywide_classify = (RelativeLayout) view.findViewById(R.id.citywide_classify);// 分类Menu
		citywide_classify_text = (TextView) view.findViewById(R.id.citywide_classify_text);
		citywide_sort = (RelativeLayout) view.findViewById(R.id.citywide_sort);// 排序Menu
		citywide_sort_text = (TextView) view.findViewById(R.id.citywide_sort_text);
		citywideList = (ListView) activity.findViewById(R.id.citywide_content_listview);// 商品列表
		mPullToRefreshView = (PullToRefreshView) activity.findViewById(R.id.citywide_content_layout);// 下拉刷新的View
		storageView = (BottomItemView) activity.findViewById(R.id.view_hp_buttom_storage);// 底部仓库图标
		nullView = (ImageView) activity.findViewById(R.id.citywide_null);
	}

	@Override
	protected int loadViewLayout() {
		return R.layout.fragment_hp_citywide;
	}

	@Override
	protected void processLogic() {
		// The category request finishes later in a callback, while the sort popup on the next line
		// is built at once.
		getCityWideTypeFromNetwork();// 获取分类
		getSortData();// 获取排序
		// An empty stored longitude means no location is known yet, so the app is asked for one
		// and both coordinates are saved before the first load, which sends them as locationX and
		// locationY.
		if ("".equals(UserInfo.getLocationX(activity))) {
			activity.app.getLocation(new SurpriseApplication.ShakeLocationListener() {

				@Override
				public void nowLocation(String mCity, String address, double locationX, double locationY) {
					UserInfo.setLocationX(activity, String.valueOf(locationX));
					UserInfo.setLocationY(activity, String.valueOf(locationY));
					loadData(1, "1", busiTrade, orderType, currentTime, "");
				}

			});
		} else {
			loadData(1, "1", busiTrade, orderType, currentTime, "");// 获取商品列表
		}
	}

	@Override
	protected void setListener() {
		// Creates the list and adapter that loadData's callbacks update, so this has to run before
		// any result arrives.
		prizeList = new ArrayList<CityWidePrize>();
		prizeadapter = new CityWidePrizeAdapter(prizeList, activity, activity.app, this);
		citywideList.setAdapter(prizeadapter);
		citywideList.setLayoutAnimation(getListAnim());
		citywide_classify.setOnClickListener(this); // 分类选择
		citywide_sort.setOnClickListener(this); // 排序
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
	}

	@Override
	protected void updateData() {
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
	}

	/**
	 * 分类下拉
	 */
	private void initmPopupWindowView() {
		// 获取自定义布局文件的视图
		DisplayMetrics metric = new DisplayMetrics();
		// The popup is sized to the full screen in pixels; the touch interceptor below closes it
		// when the user taps under the list.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		View customView = activity.getLayoutInflater().inflate(R.layout.fragment_citywide_classify_list, null);
		// 创建PopupWindow实例
		popupwindow = new ClassifyPopupWindow(customView, width, height);
		typeList = (ListView) customView.findViewById(R.id.citywide_classify_typelist);
		typeAdapter = new CityWideTypeAdapter(activity);
		typeList.setAdapter(typeAdapter);
		// Builds the extra "all" entry whose count is the sum of the server counts. For example,
		// counts "3" and "5" give "8"; a count that is not a number makes parseInt throw
		// NumberFormatException.
		CityWideType wideType = new CityWideType();
		wideType.setBusiTrade("全部分类");
		int total = 0;
		// 遍历总数
		for (CityWideType wt : arrayType) {
			total += Integer.parseInt(wt.getCount());
		}
		wideType.setCount(String.valueOf(total));
		// Inserting at 0 keeps list positions equal to arrayType indexes, which the click handler
		// relies on.
		arrayType.add(0, wideType);
		typeAdapter.setArrayList(arrayType);
		typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes arrayType directly, which works because the adapter shows
				// arrayType in the same order.
				busiTrade = arrayType.get(position).getBusiTrade();
				citywide_classify_text.setText(busiTrade);
				index = 1 ;
				// Reloads page 1 with the new category and keeps the current sort order.
				loadData(1, "1", busiTrade, orderType, CityWidePrizeAdapter.currentTimeTag, "");
				popupwindow.dismiss();
			}
		});
		// 点击列表下方区域时关闭弹窗
		popupwindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				// Only an ACTION_UP below the list's bottom edge closes the popup and consumes the
				// event. For example, with the bottom at 600, a release at y 800 closes it; all
				// other touches return false and go on to the popup as usual.
				int height = typeList.getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > height) {
						popupwindow.dismiss();
						flag = true;
					}
				}
				return flag;
			}
		});
	}

	/**
	 * 从网络获取寻宝分类的信息
	 */
	private void getCityWideTypeFromNetwork() {
		// With no network nothing is requested, so the category popup is never built and the
		// category menu only recolors.
		if (NetworkUtils.hasNetwork(activity)) {
			activity.showProgressDialog();
			RequestVo requestVo = new RequestVo();
			requestVo.context = activity;
			requestVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/interaction";
			Map<String, String> params = new HashMap<String, String>();
			String actionName = "getClassifyList";
			String actionType = "localTrade";
			params.put("accessToken", UserInfo.getAccessToken(activity));
			params.put("telephone", UserInfo.getTelephone(activity));
			params.put("actionName", actionName);
			params.put("actionType", actionType);
			params.put("city", UserInfo.getCity(activity));
			requestVo.requestDataMap = params;
			requestVo.jsonParser = new CityWideTypeParser();
			activity.getDataFromServer(requestVo, new BaseActivity.DataCallback<ArrayList<CityWideType>>() {

				@Override
				public void processData(ArrayList<CityWideType> paramObject, String errorMsg) {
					// Adds the received categories and only then builds the popup; the error
					// callback does nothing, so the popup stays null after a failure.
					arrayType.addAll(paramObject);
					initmPopupWindowView();
				}

				@Override
				public void error(String errorCode, String errorMsg, String errorData) {
				}
			});
		}
	}

	/**
	 * Sort options are the fixed sortItem labels, so no request is needed here.
	 */
	private void getSortData() {
		initSortPopupWindowView();
	}

	private void initSortPopupWindowView() {
		// 获取自定义布局文件的视图
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		View customView = activity.getLayoutInflater().inflate(R.layout.fragment_citywide_classify_list, null);
		// 创建PopupWindow实例
		sortpopupwindow = new ClassifyPopupWindow(customView, width, height);

		sortAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, sortItem);
		ordertypeList = (ListView) customView.findViewById(R.id.citywide_classify_typelist);
		ordertypeList.setAdapter(sortAdapter);
		ordertypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position becomes orderType, for example "0" for the first label.
				sortType = String.valueOf(position);
				citywide_sort_text.setText(sortItem[position]);
				orderType = sortType;
				index = 1;
				loadData(1, "1", busiTrade, orderType, CityWidePrizeAdapter.currentTimeTag, "");
				sortpopupwindow.dismiss();
			}
		});
		// 点击列表下方区域时关闭弹窗
		sortpopupwindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				int height = ordertypeList.getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > height) {
						sortpopupwindow.dismiss();
						flag = true;
					}
				}
				return flag;
			}
		});
	}

	/**
	 * 
	 * @Title 根据条件获取所有的奖品信息
	 * @param optag
	 *            1为刷新，0为加载更多
	 * @param pageIndex
	 *            当前的页面的编号
	 * @param busiTrade
	 *            分类编号
	 * @param orderType
	 *            排序类型
	 * @param currentTime
	 *            标记
	 * @param startID
	 *            获取更多时候的标记符
	 */
	private void loadData(final int optag, String pageIndex, String busiTrade, String orderType, String currentTime, String startID) {
		// optag 1 replaces the list and re-enables footer loading; optag 0 appends the page
		// through the adapter. The server result decides what is shown, and both branches finish
		// by stopping the refresh indicators.
		if (NetworkUtils.hasNetwork(activity)) {
			activity.showProgressDialog();
			RequestVo reqVo = new RequestVo();
			reqVo.context = activity;
			reqVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/interaction";
			String actionName = "getTradeProList";
			String actionType = "localTrade";
			Map<String, String> params = new HashMap<String, String>();
			params.put("accessToken", UserInfo.getAccessToken(activity));
			params.put("telephone", UserInfo.getTelephone(activity));
			params.put("busiTrade", busiTrade);
			params.put("orderType", orderType);
			// Empty for a refresh; a footer pull passes the last row's dtOperateDate here as the
			// point to continue from.
			params.put("startID", startID);
			params.put("currentTime", currentTime);
			params.put("locationX", UserInfo.getLocationX(activity));
			params.put("locationY", UserInfo.getLocationY(activity));
			params.put("pageIndex", pageIndex);
			params.put("sCity", UserInfo.getCity(activity));
			params.put("actionName", actionName);
			params.put("actionType", actionType);
			params.put("currentFlag", "");
			params.put("dtOperateDate", "");
			reqVo.requestDataMap = params;
			reqVo.jsonParser = new CityWidePrizeParser();

			activity.getDataFromServer(reqVo, new BaseActivity.DataCallback<ArrayList<CityWidePrize>>() {
				@Override
				public void processData(ArrayList<CityWidePrize> paramObject, String errorMsg) {
					// A null result skips any list change but still stops the indicators and
					// closes the dialog below.
					if (paramObject != null) {
						if (optag == 1) {
							prizeList = paramObject;
							prizeadapter.changeArrayList(prizeList);
							if (prizeList.size() == 0) {
								nullView.setVisibility(View.VISIBLE);
							}else{
								nullView.setVisibility(View.GONE);
								citywideList.setLayoutAnimation(getListAnim());
							}
							// Re-enabling here undoes an earlier "all loaded" state, so footer
							// pulls work again after a new refresh.
							mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
						}
						if (optag == 0) {
							// A page shorter than 10 is taken as the last one. For example, 7 rows
							// show the toast and block footer pulls until the next refresh.
							if (paramObject.size() < 10) {
								Toast.makeText(activity, "已经加载全部数据", Toast.LENGTH_SHORT).show();
								mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
							}
							prizeadapter.setArrayList(paramObject);// 追加到prizeList（适配器的列表）
						}
					}
					// Both ends are completed whichever gesture started the load, so any running
					// indicator stops.
					mPullToRefreshView.onHeaderRefreshComplete(); // 刷新完成
					mPullToRefreshView.onFooterRefreshComplete(); // 刷新完成

					activity.closeProgressDialog();
					// The guide image shows only when the "firststart" preference is true and the
					// activity's cityguideTag is set; otherwise it is hidden.
					SharedPreferences sp_isFirstStart = PreferenceManager.getDefaultSharedPreferences(activity
							.getApplicationContext());
					boolean firstTime = sp_isFirstStart.getBoolean("firststart", false);
					if (firstTime && activity.cityguideTag) {
						activity.guideview.setImageResource(R.drawable.citywide_guide1);
						activity.guideview.setVisibility(View.VISIBLE);
					} else {
						activity.guideview.setVisibility(View.GONE);
					}
					citywideList.clearAnimation();
				}

				@Override
				public void error(String errorCode, String errorMsg, String errorData) {
					mPullToRefreshView.onHeaderRefreshComplete(); // 刷新完成
					mPullToRefreshView.onFooterRefreshComplete(); // 刷新完成
					activity.closeProgressDialog();
				}
			});
		} else {
			// Offline, no dialog was shown, so only the indicators need stopping.
			mPullToRefreshView.onHeaderRefreshComplete(); // 刷新完成
			mPullToRefreshView.onFooterRefreshComplete(); // 刷新完成
		}

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 没有已加载的数据时无法确定下一页的起点
		if (prizeList == null || prizeList.isEmpty()) {
			mPullToRefreshView.onFooterRefreshComplete();
			return;
		}
		// The page number is raised before the request, and the last loaded row's dtOperateDate is
		// sent as startID. For example, after page 1 this asks for page "2".
		index++;
		loadData(0, String.valueOf(index), busiTrade, orderType, CityWidePrizeAdapter.currentTimeTag, prizeList.get(prizeList.size() - 1).getDtOperateDate());
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull always restarts from page 1 with the current category and sort order.
		index = 1;
		loadData(1, "1", busiTrade, orderType, CityWidePrizeAdapter.currentTimeTag, "");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver may never have been registered, for example if onResume did not run. That
		// case is recognized by the exception message and ignored; any other
		// IllegalArgumentException is rethrown.
		try {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(mItemViewListClickReceiver);
		} catch (IllegalArgumentException e) {
			if (e.getMessage().contains("Receiver not registered")) {
				// Ignore this exception.
			} else {
				throw e;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("zuijingxi.intent.action.CITYWIDE");
		// Unregistering before registering leaves a single registration however many times
		// onResume runs.
		broadcastManager.unregisterReceiver(mItemViewListClickReceiver);// 每次onResume都注册，先去掉上次的
		broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
	}

	/**
	 * Reacts to the CITYWIDE action by taking busiTrade and orderType from the intent's extras,
	 * updating both menu labels and reloading page 1.
	 */
	BroadcastReceiver mItemViewListClickReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			busiTrade = intent.getStringExtra("busiTrade");
			orderType = intent.getStringExtra("orderType");
			citywide_classify_text.setText(busiTrade);
			// orderType must be a numeric string from 0 to 3 to index sortItem; for example "1"
			// shows the second label.
			citywide_sort_text.setText(sortItem[Integer.parseInt(orderType)]);
			index = 1;
			loadData(1, "1", busiTrade, orderType, currentTime, "");
		}
	};

	@Override
	public void clickCityWidePrize(View convertView, View v, CityWidePrize prize) {
		// itemView is recorded for every click, before the switch, so the purchase animation later
		// finds the row that was clicked.
		int id = v.getId();
		itemView = convertView;
		switch (id) {
		// 点击跳转到商品详情
		case R.id.citywideitem_layout:
			activity.startActivity(new Intent(activity, PrizeDetailsActivity.class).putExtra("cityWidePrize", prize));
			break;
		// 点击红包跳转到惊喜信息，未添加惊喜信息时跳转到个人中心
		case R.id.citywidelist_item_award:
			// Looks up the prize's owner by its user ID; the result decides which screen opens.
			getStrangerInfo(prize.getSuserID());
			break;
		// 购买
		case R.id.citywidelist_item_btn:
			// Saved before the request because the success callback later reads this button's
			// position.
			clickView = v;
			buyPrize(prize);
			break;
		default:
			break;
		}
	}

	// 从网络获取用户信息
	public void getStrangerInfo(String sUserID) {
		// A non-null user opens FriendInfoAcivity with the user in a bundle; a null user opens
		// UserInfoActivity for a result with request code 6005 and a slide transition.
		if (NetworkUtils.hasNetwork(activity)) {
			activity.showProgressDialog();
			RequestVo reqVo = new RequestVo();
			reqVo.context = activity;
			reqVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/interaction";
			String actionName = "getFriendInfo";
			String actionType = "localTrade";
			Map<String, String> params = new HashMap<String, String>();
			params.put("accessToken", UserInfo.getAccessToken(activity));
			params.put("telephone", UserInfo.getTelephone(activity));
			params.put("sUserID", sUserID);
			params.put("actionType", actionType);
			params.put("actionName", actionName);
			reqVo.requestDataMap = params;
			reqVo.jsonParser = new CityWideUserParser();
			activity.getDataFromServer(reqVo, new BaseActivity.DataCallback<CityWideUser>() {
				@Override
				public void processData(CityWideUser paramObject, String errorMsg) {
					activity.closeProgressDialog();
					if (paramObject != null) {
						Intent intent = new Intent(activity.getApplicationContext(), FriendInfoAcivity.class);
						Bundle bundle = new Bundle();
						// The user is put in a bundle that is itself stored in the intent under
						// the same "prizeinfo" key.
						bundle.putSerializable("prizeinfo", paramObject);
						intent.putExtra("prizeinfo", bundle);
						startActivity(intent);
					} else {
						Intent intent_userinfo = new Intent(activity, UserInfoActivity.class);
						startActivityForResult(intent_userinfo, 6005);
						activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}

				}

				@Override
				public void error(String errorCode, String errorMsg, String errorData) {
					activity.closeProgressDialog();
				}
			});
		}
	}

	// 商品购买
	public void buyPrize(final CityWidePrize prize) {
		// processData only closes the dialog. The purchase effects run in the error callback, and
		// only when the code is "133" and the message equals "购买成功".
		if (NetworkUtils.hasNetwork(activity)) {
			activity.showProgressDialog();
			RequestVo reqVo = new RequestVo();
			reqVo.context = activity;
			reqVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/interaction";
			String actionName = "buyAward";
			String actionType = "localTrade";
			Map<String, String> params = new HashMap<String, String>();
			params.put("accessToken", UserInfo.getAccessToken(activity));
			params.put("telephone", UserInfo.getTelephone(activity));
			params.put("sUserID", prize.getSuserID());
			params.put("awardID", prize.getAwardID());
			params.put("iGold", prize.getIgold());
			params.put("actionType", actionType);
			params.put("actionName", actionName);
			reqVo.requestDataMap = params;
			reqVo.jsonParser = new StringParser();
			activity.getDataFromServer(reqVo, new BaseActivity.DataCallback<String>() {
				@Override
				public void processData(String paramObject, String errorMsg) {
					activity.closeProgressDialog();
				}

				@Override
				public void error(String errorCode, String errorMsg, String errorData) {
					activity.closeProgressDialog();
					if ("购买成功".equals(errorMsg) && "133".equals(errorCode)) {
						activity.updateGold(false);
						int[] start_location = new int[2];
						// The button's window coordinates are the flight's start point and match
						// the margins set in addViewToAnimLayout.
						clickView.getLocationInWindow(start_location);
						buyImg = new ImageView(activity.getApplicationContext());
						buyImg.setImageResource(R.drawable.sign);
						setAnim(buyImg, start_location, prize);
					}
				}
			});
		}
	}

	/**
	 * Each row fades from 0 to 1 over 300 ms while sliding down from one own height above its
	 * place over 500 ms; the 0.5 delay starts each row half of the animation's duration after the
	 * one before.
	 */
	private LayoutAnimationController getListAnim() {
		// 创建透明度的 Animation
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(300);
		set.addAnimation(animation);
		// 设置偏移量为负，列表项从上方滑入
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(500);
		set.addAnimation(animation);
		return new LayoutAnimationController(set, 0.5f);
	}

	/**
	 * Adds a transparent full-size layer to the window's decor view so the flying icon can move
	 * across the whole screen, above the list and the bottom bar. Each call adds a new layer.
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(activity.getApplicationContext());// 实例化材料辅助布局
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);// 配置材料辅助布局
		animLayout.setLayoutParams(lp);// 将配置参数设置到材料辅助布局中
		animLayout.setBackgroundResource(android.R.color.transparent);// 配置背景色
		rootView.addView(animLayout);// 在activity的根布局添加材料辅助布局
		return animLayout;
	}

	/**
	 * The margins place the view at the given window coordinates, since the layer fills the decor
	 * view from its top-left corner.
	 */
	private View addViewToAnimLayout(ViewGroup vg, View view, int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);// 配置材料的初始位置
		return view;
	}

	private void setAnim(final View v, int[] start_location, final CityWidePrize prize) {
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);// 把材料view添加到材料辅助布局中
		View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
		int[] end_location = new int[2];// 在这个子集为2的数组用来接收
		storageView.getLocationInWindow(end_location);// 得到仓库对应图标的坐标
		// Distances run from the button to the storage icon, with 15 px added on X. For example, a
		// start x of 500 and an icon x of 100 give -385.
		int endX = 0 - start_location[0] + end_location[0] + 15;// 动画移动的X距离
		int endY = end_location[1] - start_location[1];// 动画移动的Y距离
		// X moves linearly while Y accelerates, so the icon falls along a curve rather than a
		// straight line.
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 不重复
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 不重复
		translateAnimationY.setFillAfter(true);

		// Passing false lets each part keep its own interpolator, while the 800 ms set duration
		// applies to both parts.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(800);// 动画的执行时间
		view.startAnimation(set);
		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the icon when it reaches the storage button, then plays the row animation
				// on itemView.
				v.setVisibility(View.GONE);
				Animation itemanimation = AnimationUtils.loadAnimation(storageView.getContext(),
						R.anim.citywidelistitem_anim);
				itemanimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Only after the row animation ends is the prize removed from prizeList
						// and the adapter refreshed; the empty-state image shows when nothing is
						// left.
						prizeList.remove(prize);
						prizeadapter.notifyDataSetChanged();
						if (prizeList.size() == 0) {
							nullView.setVisibility(View.VISIBLE);
						}else{
							nullView.setVisibility(View.GONE);
						}

					}
				});
				itemView.startAnimation(itemanimation);
			}
		});
	}

}
