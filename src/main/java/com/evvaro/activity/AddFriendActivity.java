/*
 * Builds a friend list from the phone's contacts. It reads every phone entry, strips spaces and
 * dashes, removes duplicates, sends all numbers to the server in one getContacts request, then
 * sorts the returned records by an initial-letter key for display. The contacts field is shared
 * between the local read and the server call, so readContacts must run before getContacts, as
 * processLogic does. A side letter bar jumps the list to a letter's first row through the
 * adapter's alphaIndexer. An error view shows when there are no contacts or the request fails.
 */
package com.evvaro.activity;

import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.evbelio.main.R;
import com.evvaro.adapter.AddFriendAdapter;
import com.evvaro.data.AddContacts;
import com.evvaro.data.ContactsData;
import com.evvaro.data.RequestVo;
import com.evvaro.parser.StringParser;
import com.evvaro.utils.ContactsUtils;
import com.evvaro.utils.PingYinUtils;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.AddFriendComparator;
import com.evvaro.view.MyLetterListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 从手机通讯录添加好友
 */
public class AddFriendActivity extends BaseActivity {

	private ListView listView;
	private MyLetterListView letterListView;
	private View erroView;
	private AddFriendAdapter adapter;
	/**
	 * Starts empty so getContacts can check its size even if the read finds nothing; readContacts
	 * replaces it wholesale.
	 */
	private ArrayList<AddContacts> contacts = new ArrayList<AddContacts>();

	@Override
	public void onClick(View v) {
	}

	@Override
	protected String setTitleBar() {
		return "通讯录好友";
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_add_friend);
	}

	@Override
	protected void findViewById() {
		listView = (ListView) findViewById(R.id.add_friend_list);
		letterListView = (MyLetterListView) findViewById(R.id.shake_getcity_letterlist);
		erroView = findViewById(R.id.addfriend_erro);
	}

	@Override
	protected void setListener() {
		adapter = new AddFriendAdapter(this);
		listView.setAdapter(adapter);
		letterListView.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// Letters with no matching row return null from the indexer, so touching them
				// leaves the scroll position unchanged.
				if (adapter.alphaIndexer.get(s) != null) {
					listView.setSelection(adapter.alphaIndexer.get(s));
				}
			}
		});
	}

	@Override
	protected void processLogic() {
		// Order matters: getContacts reads the list that readContacts fills.
		readContacts();
		getContacts();
	}

	/**
	 * 读取通讯录，去掉重复的联系人
	 */
	private void readContacts() {
		ArrayList<AddContacts> list = new ArrayList<AddContacts>();
		Cursor cursor = getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				String number = cursor.getString(1);
				// Entries without a number are dropped, and a missing name falls back to the
				// number so every row has a label.
				if (number != null) {
					// E.g. "123 4567-890" becomes "1234567890", so the same number written
					// differently compares equal when duplicates are removed.
					number = number.replace(" ", "").replace("-", "");
					list.add(new AddContacts(name == null ? number : name, number));
				}
			}
			cursor.close();
		}
		// The shared list is replaced by the helper's de-duplicated result.
		contacts = ContactsUtils.removeDuplicateWithOrder(list);
	}

	/**
	 * 向服务器查询联系人的状态
	 */
	private void getContacts() {
		// With no contacts there is nothing to ask about, so the error view shows and no request
		// is sent.
		if (contacts.size() == 0) {
			erroView.setVisibility(View.VISIBLE);
			return;
		}
		RequestVo requestVo = new RequestVo();
		requestVo.context = context;
		requestVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/interaction";
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", UserInfo.getAccessToken(context));
		params.put("telephone", UserInfo.getTelephone(context));
		params.put("actionName", "getContacts");
		// All numbers travel in one parameter, joined by the helper.
		params.put("phones", ContactsUtils.ContactsToPhone(contacts));
		requestVo.requestDataMap = params;
		requestVo.jsonParser = new StringParser();
		showProgressDialog();
		getDataFromServer(requestVo, new DataCallback<String>() {

			@Override
			public void processData(String paramObject, String errorMsg) {
				closeProgressDialog();
				// The server's string answer is merged with the local contacts through
				// ContactsData, and the resulting list is what the adapter shows.
				ContactsData contactsData = new ContactsData(contacts);
				contactsData.setAllPhone(paramObject);
				ArrayList<AddContacts> allPhone = contactsData.getAllPhone();
				for (int i = 0; i < allPhone.size(); i++) {
					String pinyin = PingYinUtils.getSimpleCharsOfStringByTrim(allPhone.get(i).getContactName());
					// The key is kept only when the helper's result is exactly one capital letter;
					// any other result groups the row under the bullet.
					allPhone.get(i).setSortKey(pinyin.matches("[A-Z]") ? pinyin : "●");
				}
				Collections.sort(allPhone, new AddFriendComparator());
				erroView.setVisibility(View.GONE);
				adapter.setArrayList(allPhone);
			}

			@Override
			public void error(String errorCode, String errorMsg, String errorData) {
				closeProgressDialog();
				erroView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning with RESULT_OK from a screen started with request code 6001 reloads the
		// statuses; the phone's contacts are not read again.
		if (requestCode == 6001 && resultCode == RESULT_OK) {
			getContacts();
		}
	}
}
