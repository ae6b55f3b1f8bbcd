/*
 * Shows the user's friend list sorted by pinyin, with a side letter bar for jumping, an
 * empty-state image and pull-down refresh. processLogic fetches friends with their awards from the
 * server when a network is present; otherwise it rebuilds the same structure from a JSON array
 * stored in the local database, grouping award rows by friend ID. Both paths sort, toggle the
 * empty image and pass the list to the adapter built in setListener. Reloads come from a header
 * pull and from updateData.
 */
package com.evvaro.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evbelio.main.R;
import com.evvaro.activity.BaseActivity;
import com.evvaro.activity.HomePageActivity;
import com.evvaro.adapter.FriendListAdapter;
import com.evvaro.data.FriendAwardData;
import com.evvaro.data.PrizeData;
import com.evvaro.data.RequestVo;
import com.evvaro.db.SQLiteTemplate;
import com.evvaro.parser.FriendAwardParser;
import com.evvaro.utils.NetworkUtils;
import com.evvaro.utils.PingYinUtils;
import com.evvaro.utils.UpdateState;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.MyLetterListView;
import com.evvaro.view.PinYinComparator;
import com.evvaro.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FriendFragment extends BaseFragment<HomePageActivity> implements
		PullToRefreshView.OnHeaderRefreshListener {

	private PullToRefreshView mPullToRefreshView;
	private ListView friend_list;
	private ImageView item_null;
	private MyLetterListView letterListView;
	/**
	 * Starts as an empty list so setListener, which runs before any data arrives, gives the
	 * adapter a non-null list and shows the empty image.
	 */
	ArrayList<FriendAwardData> friendaward = new ArrayList<FriendAwardData>();

	private FriendListAdapter myadapter;

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	protected void findViewById() {
		mPullToRefreshView = (PullToRefreshView) getActivity().findViewById(
				R.id.frient_list_refresh);
		friend_list = (ListView) getActivity().findViewById(
				R.id.frient_listview);
		item_null = (ImageView) getActivity().findViewById(
				R.id.friend_item_null);
		letterListView = (MyLetterListView) getActivity().findViewById(
				R.id.myLetterListView);

		// Only header refresh is wired, and pull-up loading is switched off.
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// 当下拉刷新时当拉的方向与刷新的方向不一致时，影藏更多
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
	}

	@Override
	protected int loadViewLayout() {
		return R.layout.fragment_hp_friendlist;
	}

	@Override
	protected void processLogic() {

		if (NetworkUtils.hasNetwork(activity)) {

			// Closed again in both callbacks.
			activity.showProgressDialog();

			RequestVo reqVo = new RequestVo();
			reqVo.context = activity;
			reqVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/getList";

			Map<String, String> params = new HashMap<String, String>();

			String actionName = "getFriend";

			params.put("accessToken", UserInfo.getAccessToken(activity));
			params.put("telephone", UserInfo.getTelephone(activity));
			params.put("actionName", actionName);

			reqVo.requestDataMap = params;
			reqVo.jsonParser = new FriendAwardParser();

			activity.getDataFromServer(reqVo,
					new BaseActivity.DataCallback<ArrayList<FriendAwardData>>() {

						@Override
						public void processData(
								ArrayList<FriendAwardData> paramObject,
								String errorMsg) {
							// The server result replaces the current list and may be null; sorting
							// is skipped then and the empty image shown.
							friendaward = paramObject;
							if (friendaward != null) {
								Collections.sort(friendaward,
										new PinYinComparator());
							}

							if (friendaward == null
									|| friendaward.size() == 0) {
								item_null.setVisibility(View.VISIBLE);
							} else {
								item_null.setVisibility(View.GONE);
							}

							myadapter.setArrayList(friendaward);
							activity.closeProgressDialog();
							mPullToRefreshView.onHeaderRefreshComplete();

						}

						@Override
						public void error(String errorCode, String errorMsg,
								String errorData) {
							activity.closeProgressDialog();
							mPullToRefreshView.onHeaderRefreshComplete();
						}

					});
		} else {
			// Offline path: reads one stored row whose value the mapper below returns as a JSON
			// array of friend-award rows.
			String sql = "select * from tb_others where otherID='1000001'";
			try {
				String responseData = SQLiteTemplate.getInstance(false)
						.queryForObject(new SQLiteTemplate.RowMapper<String>() {

							@Override
							public String mapRow(Cursor cursor, int index) {
								// Returns the column at the index queryForObject passes in.
								return cursor.getString(index);
							}

						}, sql, null);

				PrizeData aData;
				ArrayList<FriendAwardData> fadList = new ArrayList<FriendAwardData>();
				JSONArray array = JSON.parseArray(responseData);
				FriendAwardData newfriendaw = null;
				ArrayList<PrizeData> awardslist = null;
				int length = array.size();
				// Rows are flat, one award per row, and consecutive rows sharing sFriendID form
				// one friend. Example: IDs A, A, B give friend A with two award rows and friend B
				// with one; a non-adjacent repeat of A would start a second A entry.
				for (int i = 0; i < length; i++) {
					JSONObject object = array.getJSONObject(i);
					String friendID = object.getString("sFriendID");
					if (newfriendaw == null
							|| !newfriendaw.getsFriendID().equals(friendID)) {
						// A new ID closes the previous friend, attaching its collected awards
						// before adding it.
						if (newfriendaw != null) {
							newfriendaw.setsAwards(awardslist);
							fadList.add(newfriendaw);
						}
						newfriendaw = new FriendAwardData();
						awardslist = new ArrayList<PrizeData>();

						newfriendaw.setsFriendID(friendID);
						if (object.containsKey("imgAvatar")) {
							newfriendaw.setImgAvatar(object
									.getString("imgAvatar"));
						}
						if (object.containsKey("sTelephone")) {
							newfriendaw.setsTelephone(object
									.getString("sTelephone"));
						}
						if (object.containsKey("sNickName")) {
							newfriendaw.setsNickName(object
									.getString("sNickName"));
						}
						// A blank marked name falls back to the nickname; the sort key is set only
						// when sMarkedName is present.
						if (object.containsKey("sMarkedName")) {
							String sMarkedName = object.getString("sMarkedName")
									.trim();
							if (!sMarkedName.equals("")) {
								newfriendaw.setsMarkedName(sMarkedName);
							} else {
								sMarkedName = newfriendaw.getsNickName();
								newfriendaw.setsMarkedName(sMarkedName);
							}
							String string = PingYinUtils
									.getSimpleCharsOfStringByTrim(sMarkedName);
							// A single uppercase letter becomes the key; anything else is grouped
							// under the fixed '●' key.
							if (string.matches("[A-Z]")) {
								newfriendaw.setSortKey(string);
							} else {
								newfriendaw.setSortKey("●");
							}
						}
					}
					aData = new PrizeData("others");
					if (object.containsKey("imgThumbImage")) {
						aData.setImgThumbImage(object
								.getString("imgThumbImage"));
					}
					if (object.containsKey("sUserProID")) {
						aData.setsUserProID(object.getString("sUserProID"));
					}
					if (object.containsKey("sBusinessID")) {
						aData.setsBusinessID(object.getString("sBusinessID"));
					}

					// Awards whose thumbnail is the empty string are dropped, but the row still
					// counts for its friend.
					if (!"".equals(aData.getImgThumbImage())) {
						awardslist.add(aData);
					}

					// The last row also closes the current friend, since no later ID change will
					// flush it; an empty array adds nothing and leaves an empty list.
					if (i == length - 1) {
						newfriendaw.setsAwards(awardslist);
						fadList.add(newfriendaw);
					}
				}
				friendaward = fadList;
				// Sorted like the server result so both sources order the list the same way.
				Collections.sort(friendaward, new PinYinComparator());
				if (friendaward == null || friendaward.size() == 0) {
					item_null.setVisibility(View.VISIBLE);
				} else {
					item_null.setVisibility(View.GONE);
				}

				myadapter.setArrayList(friendaward);
				activity.closeProgressDialog();
				mPullToRefreshView.onHeaderRefreshComplete();

			} catch (Exception e) {
				// 没有或读不出本地好友列表
				mPullToRefreshView.onHeaderRefreshComplete();
				// Any failure here, from the query to parsing, ends the refresh and shows this
				// toast; the list keeps its previous contents.
				Toast.makeText(activity, "无网络连接", Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	protected void setListener() {
		// Built with the initial empty list; later data arrives through setArrayList.
		myadapter = new FriendListAdapter(getActivity(), friendaward,
				mPullToRefreshView);
		friend_list.setAdapter(myadapter);

		// 如果没有获取到数据的话，显示空图画
		if (friendaward == null || friendaward.size() == 0) {
			item_null.setVisibility(View.VISIBLE);
		} else {
			item_null.setVisibility(View.GONE);
		}

		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
	}

	@Override
	public void updateData() {
		// Reloads when the activity flags the friend list or nothing is shown yet, resetting the
		// stored friend-list state to false first.
		if (activity.friendState || myadapter.getCount() == 0) {
			UpdateState.setFriendListState(activity, false);
			processLogic();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		processLogic();
	}

	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			// Letters missing from alphaIndexer are ignored; otherwise the list jumps to the
			// stored position.
			if (myadapter != null && myadapter.alphaIndexer.get(s) != null) {
				int position = myadapter.alphaIndexer.get(s);
				friend_list.setSelection(position);
			}
		}

	}

}
