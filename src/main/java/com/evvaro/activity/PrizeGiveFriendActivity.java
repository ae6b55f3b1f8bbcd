/*
 * Lists the user's friends so a prize can be given to one of them. The prize's identifiers and
 * display strings come from the intent and are passed unchanged into the friend adapter. The
 * server's friend list is loaded into that adapter, or an empty-state image is shown when there is
 * none. A letter side bar jumps the list to the first friend under the touched letter, using the
 * adapter's alphaIndexer map.
 */
package com.evvaro.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evbelio.main.R;
import com.evvaro.adapter.GetFriendAdapter;
import com.evvaro.data.GiveFriendOnlyData;
import com.evvaro.data.RequestVo;
import com.evvaro.dialog.GiveFriendDialog;
import com.evvaro.parser.GiveFriendOnlyParser;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.MyLetterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 赠送好友
 */
public class PrizeGiveFriendActivity extends BaseActivity {

	private ListView listView;
	private MyLetterListView letterListView;
	private ImageView nullView;

	private GetFriendAdapter adapter;

	GiveFriendDialog dialog;

	/**
	 * Prize fields read from the intent in loadViewLayout and handed to GetFriendAdapter in
	 * setListener; any missing extra stays null.
	 */
	private String productID;
	private String busiID;
	private String bigImgImage;
	private String sProductName;
	private String sBusinessName;

	@Override
	public void onClick(View v) {

	}

	@Override
	protected String setTitleBar() {
		return "赠送";
	}

	@Override
	protected void findViewById() {
		listView = (ListView) findViewById(R.id.give_friend_listview);
		letterListView = (MyLetterListView) findViewById(R.id.shake_getcity_letterlist);
		nullView = (ImageView) findViewById(R.id.friend_item_null);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_give_friend);
		Intent intent = getIntent();
		productID = intent.getStringExtra("productID");
		busiID = intent.getStringExtra("busiID");
		bigImgImage = intent.getStringExtra("bigImgImage");
		sProductName = intent.getStringExtra("sProductName");
		sBusinessName = intent.getStringExtra("sBusinessName");
	}

	@Override
	protected void processLogic() {

		// The request carries the stored access token, telephone and the action name
		// "getFriendOnly"; GiveFriendOnlyParser turns the response into the friend list.
		RequestVo requestVo = new RequestVo();
		requestVo.context = context;
		requestVo.requestUrl = "http://203.0.113.37:80/SurpriseShake2.0.0/getList";

		Map<String, String> params = new HashMap<String, String>();
		String actionName = "getFriendOnly";
		params.put("accessToken", UserInfo.getAccessToken(context));
		params.put("telephone", UserInfo.getTelephone(context));
		params.put("actionName", actionName);

		requestVo.requestDataMap = params;
		requestVo.jsonParser = new GiveFriendOnlyParser();

		getDataFromServer(requestVo, new DataCallback<ArrayList<GiveFriendOnlyData>>() {

			@Override
			public void processData(ArrayList<GiveFriendOnlyData> paramObject, String errorMsg) {
				
				// A null result and an empty result are both treated as "no friends". The adapter
				// is used here but is created in setListener, so this callback depends on
				// setListener having already run.
				if(paramObject == null || paramObject.size() == 0){
					nullView.setVisibility(View.VISIBLE);
				}else{
					adapter.setArrayList(paramObject);
				}
			}

			@Override
			public void error(String errorCode, String errorMsg, String errorData) {
			}

		});
	}

	@Override
	protected void setListener() {
		adapter = new GetFriendAdapter(this, productID, busiID, bigImgImage, sProductName, sBusinessName);
		listView.setAdapter(adapter);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
	}

	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no entry in alphaIndexer are ignored, so touching a letter that no
			// friend starts with leaves the list where it is.
			if (adapter != null && adapter.alphaIndexer.get(s) != null) {
				int position = adapter.alphaIndexer.get(s);
				listView.setSelection(position);
			}
		}
	}
}
