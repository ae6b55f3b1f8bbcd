/*
 * Hosts a two-page ViewPager of list fragments under a pair of color-fading tab headers, with two
 * dropdown popups that pick a category filter and a sort order. The category list is fetched from
 * the server for whichever page is shown, gets an "all" entry summing the counts, and only then is
 * its popup built. The sort popup is built at once from the fixed sortItem labels. Each page keeps
 * its own category and sort choice, mirrored into the current* fields. A choice is sent to the
 * child pages as a local broadcast whose action names the page and whose extras carry the category
 * label and the sort index.
 */
package com.evvaro.fragment;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.activity.BaseActivity;
import com.evvaro.activity.HomePageActivity;
import com.evvaro.adapter.BusinessListAdapter;
import com.evvaro.adapter.CityWidePrizeAdapter;
import com.evvaro.adapter.CityWideTypeAdapter;
import com.evvaro.adapter.FriendPrizePagerAdapter;
import com.evvaro.data.CityWidePrize;
import com.evvaro.data.CityWideType;
import com.evvaro.data.PrizeData;
import com.evvaro.data.RequestVo;
import com.evvaro.parser.CityWideTypeParser;
import com.evvaro.utils.NetworkUtils;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.ClassifyPopupWindow;
import com.evvaro.view.ColorTrackView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the prize-adapter callback only with an empty handler, so clicks reported through it
 * do nothing here.
 */
public class StrageOptimizeFragment extends BaseFragment<HomePageActivity> implements CityWidePrizeAdapter.Callback{

	private RelativeLayout citywide_classify;//分类部分
	private RelativeLayout citywide_sort;//排序部分
	private TextView citywide_classify_text;//分类
	private TextView citywide_sort_text;//排序
	private ListView citywide_content_listview;
	private PopupWindow popupwindow;// 弹出页
	private PopupWindow sortpopupwindow;// 弹出页

	private ListView ordertypeList;//排序listview
	private ListView typeList;
	private ListView citywideList;
	private BusinessListAdapter adapter;
	private CityWideTypeAdapter typeAdapter;
	private ArrayList<PrizeData> prizeList;

	private View contentview;
	private ColorTrackView tab1;
	private ColorTrackView tab2;
	private ViewPager mViewPager;
	private String[] mTitles = new String[]{"奖品", "拼图"};

	private List<ColorTrackView> mTabs = new ArrayList<ColorTrackView>();
	private FragmentPagerAdapter mAdapter;
	private ArrayList<BaseFragment<HomePageActivity>> arrayFragment;
	private FriendPrizePagerAdapter vpadapter;

	final String[] sortItem = { "智能排序", "距离最近"};
	private ArrayAdapter<String> sortAdapter;
	private ArrayList<CityWideType> arrayType = new ArrayList<CityWideType>();
	private FragmentTransaction transaction;
	private String startID = "";
	private String iProSum = "";
	/**
	 * my* fields hold page 0's choices and frag* fields page 1's, so switching pages restores each
	 * page's own filter into currentbus and currentord.
	 */
	private String myBusiTrade = "全部分类";
	private String myOrderType = "智能排序";
	private String fragBusiTrade = "全部分类";
	private String fragOrderType = "智能排序";
	private String currentbus = "全部分类";
	private String currentord = "智能排序";
	/**
	 * Index of currentord within sortItem, kept as a string because it is sent as the orderType
	 * extra; "距离最近" gives "1".
	 */
	private String currentposition = "0";//排序方式，取值范围0-1,不能为空
	//0-综合(智能排序)，1-距离(最近距离)

	private int index = 1;


	StrageMyOptimizeFragment fragment_item1 = null;
	StrageFragOptimizeFragment fragment_item2 = null;

	/**
	 * Selects which per-page fields a popup click updates, which mType the category request sends
	 * and which broadcast action is used.
	 */
	private int viewpagerposition = 0;//0,1 记录viewpager的角标，切换之后设置默认数值

	/**
	 * Action string of the broadcast, reassigned on every popup selection to match the page
	 * currently shown.
	 */
	private String viewpagerTag = "zuijingxi.intent.action.MY";//切换页卡设置的tag标识，默认是"zuijingxi.intent.action.MY"

	@Override
	protected void findViewById() {
		// Views are looked up on the activity rather than on a fragment root, so these ids must
		// exist in the activity's current hierarchy.
		mViewPager = (ViewPager) activity.findViewById(R.id.frag_fragment_content);
		tab1 = (ColorTrackView) activity.findViewById(R.id.id_tab_01);
		tab2 = (ColorTrackView) activity.findViewById(R.id.id_tab_02);
		View view = activity.findViewById(R.id.fragmentstorage_view_classify);
		contentview = activity.findViewById(R.id.main_fragment_content);
		citywide_classify = (RelativeLayout) view.
				findViewById(R.id.citywide_classify);
		citywide_classify_text = (TextView) view.
				findViewById(R.id.citywide_classify_text);
		citywide_sort = (RelativeLayout) view.
				findViewById(R.id.citywide_sort);
		citywide_sort_text = (TextView) view.
				findViewById(R.id.citywide_sort_text);

		// List order must match page order: onPageScrolled reads mTabs.get(position) and
		// mTabs.get(position + 1).
		mTabs.add(tab1);
		mTabs.add(tab2);
	}


	@Override
	protected int loadViewLayout() {
		return R.layout.fragment_hp_storageoptimize;
	}

	@Override
	protected void processLogic() {


		// Asynchronous; the category popup stays null until the response arrives, so a classify
		// click before then has no effect.
		getCityWideTypeFromNetwork(viewpagerposition);

		// Built synchronously, before any network reply, from the fixed sortItem labels.
		getSortData();
		// Both child pages start with the default category and sort index "0".
		InitViewPager(currentbus,currentposition);
	}

	@Override
	protected void setListener() {

		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		citywide_classify.setOnClickListener(this);
		citywide_sort.setOnClickListener(this);

		// A touch on the content area closes only the category popup; returning false lets the
		// touch carry on to the views below.
		contentview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				}
				return false;
			}
		});
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			// positionOffset :[0,1]
			// 左边Tab的颜色变化 1 - positionOffset
			// 右边Tab的颜色变化positionOffset

			ArgbEvaluator evaluator = new ArgbEvaluator();
			// Offset is 0 when the pager rests, so tabs are only repainted mid-swipe, and a
			// nonzero offset implies a page exists at position + 1.
			if (positionOffset > 0) {
				// evaluate fades red to white for the right tab and evaluate2 white to red for the
				// left; at offset 0.25 each tab background is a quarter of the way along its
				// blend.
				int evaluate = (Integer) evaluator.evaluate(positionOffset, 0xffe52f3d, 0xffffffff);
				int evaluate2 = (Integer) evaluator.evaluate(positionOffset, 0xffffffff, 0xffe52f3d);

				ColorTrackView left = mTabs.get(position);
				ColorTrackView right = mTabs.get(position + 1);
				left.setDirection(ColorTrackView.DIRECTION_RIGHT);
				right.setDirection(ColorTrackView.DIRECTION_LEFT);
				left.setProgress(1 - positionOffset);
				right.setProgress(positionOffset);
				right.setBackgroundColor(evaluate);
				left.setBackgroundColor(evaluate2);
			}


		}

		@Override
		public void onPageSelected(int position) {
				viewpagerposition = position;
				// Cleared before refetching, because the response appends to arrayType and
				// rebuilds the category popup for the newly shown page.
				arrayType.clear();
				getCityWideTypeFromNetwork(viewpagerposition);
				if (position == 0) {
					currentbus = myBusiTrade;
					currentord = myOrderType;
				} else if (position == 1) {
					currentbus = fragBusiTrade;
					currentord = fragOrderType;
				}
				// Recomputes the sort index from the restored label; a label missing from sortItem
				// would give "-1".
				currentposition = String.valueOf(Arrays.asList(sortItem).indexOf(currentord));

			citywide_classify_text.setText(currentbus);
			citywide_sort_text.setText(currentord);

		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	@Override
	protected void updateData() {
		// 切回百宝箱时交给两页判断是否有更新
		if (fragment_item1 != null) {
			// Both items are created together in InitViewPager, so checking only the first stands
			// for both.
			fragment_item1.updateData();
			fragment_item2.updateData();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.id_tab_01:
				mViewPager.setCurrentItem(0);
				break;
			case R.id.id_tab_02:
				mViewPager.setCurrentItem(1);
				break;
			// Highlights the tapped header and greys the other, then toggles that header's popup.
			case R.id.citywide_classify://分类选择
				citywide_classify_text.setTextColor(getResources().
						getColor(R.color.top_titlebar));
				citywide_sort_text.setTextColor(Color.parseColor("#9E9E9E"));
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				} else {
					// Null while the category response for the first page has not yet arrived.
					if (popupwindow != null)
						popupwindow.showAsDropDown(v, 0, 0);
				}
				break;
			case R.id.citywide_sort://分类排序方式
				citywide_sort_text.setTextColor(getResources().
						getColor(R.color.top_titlebar));
				citywide_classify_text.setTextColor(Color.parseColor("#9E9E9E"));
				// Closes the category popup first so the two dropdowns are not open together.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				}
				if (sortpopupwindow != null && sortpopupwindow.isShowing()) {
					sortpopupwindow.dismiss();
				} else {

					sortpopupwindow.showAsDropDown(v, 0, 0);
				}
				break;
		}

	}

	@Override
	public void clickCityWidePrize(View convertView, View v, CityWidePrize data) {

	}

	/**
	 * Replaces the fragment list and adapter, so calling it again recreates both child pages with
	 * the given filter.
	 */
	private void InitViewPager(String busiTrade, String orderType) {
		arrayFragment = new ArrayList<BaseFragment<HomePageActivity>>();

		fragment_item1 = StrageMyOptimizeFragment.newInstance(busiTrade, orderType);
		fragment_item2 = StrageFragOptimizeFragment.newInstance(busiTrade, orderType);

		arrayFragment.add(fragment_item1);
		arrayFragment.add(fragment_item2);

		vpadapter = new FriendPrizePagerAdapter(getChildFragmentManager(), arrayFragment);
		// The support ViewPager treats a limit below 1 as 1, so the neighbouring page is still
		// kept alive.
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setAdapter(vpadapter);
		mViewPager.setCurrentItem(0);
	}

	/**
	 * Called on every category response, so each page switch creates a new popup sized to the full
	 * screen in pixels.
	 */
	private void initmPopupWindowView() {

		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		View customView = activity.getLayoutInflater().inflate(
				R.layout.fragment_citywide_classify_list, null);
		popupwindow = new ClassifyPopupWindow(customView, width, height);
		// 取得引用
		typeList = (ListView) customView
				.findViewById(R.id.citywide_classify_typelist);
		typeAdapter = new CityWideTypeAdapter(activity);
		typeList.setAdapter(typeAdapter);

		// Prepends an "all" entry whose count is the sum of the fetched counts, e.g. "3" and "5"
		// give "8"; a count that is not an integer makes parseInt throw.
		CityWideType wideType = new CityWideType();
		wideType.setBusiTrade("全部分类");
		int total = 0;
		for (CityWideType wt :arrayType){
			total += Integer.parseInt(wt.getCount());
		}
		wideType.setCount(String.valueOf(total));
		// With the "all" entry at index 0, a clicked list position indexes arrayType directly.
		arrayType.add(0,wideType);
		typeAdapter.setArrayList(arrayType);
		// 点击列表下方区域时关闭弹窗
		popupwindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Consumes a finger lift below the list's bottom edge and closes the popup; other
				// touches pass through to the list.
				int height = typeList.getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP && y > height) {
					popupwindow.dismiss();
					return true;
				} else {
					return false;
				}
			}
		});
		typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Stores the category for the shown page only, leaving the other page's choice
				// untouched.
				if (viewpagerposition == 0) {
					myBusiTrade = arrayType.get(position).getBusiTrade();
					currentbus = myBusiTrade;
					viewpagerTag = "zuijingxi.intent.action.MY";
				} else if (viewpagerposition == 1) {
					fragBusiTrade = arrayType.get(position).getBusiTrade();
					currentbus = fragBusiTrade;
					viewpagerTag = "zuijingxi.intent.action.FRAG";
				}

				citywide_classify_text.setText(currentbus);
				// Sends the new category with the current sort index, not the sort label, to the
				// page named by viewpagerTag.
				Intent intent = new Intent(viewpagerTag);
				intent.putExtra("busiTrade", currentbus);
				intent.putExtra("orderType", currentposition);
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
				popupwindow.dismiss();
			}
		});
	}



	/**
	 * Reuses the category list layout and adapter, filling rows from sortItem with no counts.
	 */
	private void initSortPopupWindowView() {

		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		View customView = activity.getLayoutInflater().inflate(
				R.layout.fragment_citywide_classify_list, null);
		sortpopupwindow = new ClassifyPopupWindow(customView, width, height);
		// 取得引用
		ordertypeList = (ListView) customView
				.findViewById(R.id.citywide_classify_typelist);

		ArrayList<CityWideType> sortlist = new ArrayList<CityWideType>();
		CityWideTypeAdapter sortTypeAdapter = new CityWideTypeAdapter(activity);

		for (int i = 0; i < sortItem.length; i++) {
			CityWideType wideType = new CityWideType();
			wideType.setBusiTrade(sortItem[i]);
			sortlist.add(wideType);
		}
		sortTypeAdapter.setArrayList(sortlist);
		ordertypeList.setAdapter(sortTypeAdapter);

		// 点击列表下方区域时关闭弹窗
		sortpopupwindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = ordertypeList.getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP && y > height) {
					sortpopupwindow.dismiss();
					return true;
				} else {
					return false;
				}
			}
		});
		ordertypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
								citywide_sort_text.setText(sortItem[position]);
								// Row position equals the sortItem index, so the second row yields
								// "1".
								currentposition = String.valueOf(position);
								if (viewpagerposition == 0) {
									myOrderType = sortItem[position];
									currentord = myOrderType;
									viewpagerTag = "zuijingxi.intent.action.MY";
								} else if (viewpagerposition == 1) {
									fragOrderType = sortItem[position];
									currentord = fragOrderType;
									viewpagerTag = "zuijingxi.intent.action.FRAG";
								}
								citywide_sort_text.setText(currentord);

								// Carries the newly chosen sort index together with the category
								// already selected for the page.
								Intent intent = new Intent(viewpagerTag);
								intent.putExtra("busiTrade", currentbus);
								intent.putExtra("orderType", currentposition);
								LocalBroadcastManager.getInstance(getActivity()).
										sendBroadcast(intent);
								sortpopupwindow.dismiss();
							}
		});
	}

	/**
	 * Sends nothing without a network connection; page 0 requests mType "s", page 1 "m", and any
	 * other position sends no mType.
	 */
	private void getCityWideTypeFromNetwork(final int position) {

		if (NetworkUtils.hasNetwork(activity)) {
			RequestVo requestVo = new RequestVo();
			requestVo.context = activity;

			requestVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/getList";
			// 设置参数
			Map<String, String> params = new HashMap<String, String>();
			params.put("accessToken", UserInfo.getAccessToken(activity));
			params.put("telephone", UserInfo.getTelephone(activity));
			params.put("actionName", "getAward");
			params.put("actionType", "getClassifyList");
			if (position == 0) {
				params.put("mType", "s");
			} else if (position == 1) {
				params.put("mType", "m");
			}
			requestVo.requestDataMap = params;
			// Turns the server reply into the CityWideType list passed to processData.
			requestVo.jsonParser = new CityWideTypeParser();
			// 从网络请求数据
			activity.getDataFromServer(requestVo,
					new BaseActivity.DataCallback<ArrayList<CityWideType>>() {
						@Override
						public void processData(ArrayList<CityWideType> paramObject,
												String paramString) {
							// Appends to whatever arrayType holds, then rebuilds the popup, which
							// also prepends a new "all" entry; the error callback does nothing.
							arrayType.addAll(paramObject);

							initmPopupWindowView();


						}
						@Override
						public void error(String paramString1, String paramString2, String paramString3) {
						}
					});
		}
	}

	/**
	 * Only builds the sort popup; no request is made for sort options.
	 */
	private void getSortData() {
		initSortPopupWindowView();
	}

}
