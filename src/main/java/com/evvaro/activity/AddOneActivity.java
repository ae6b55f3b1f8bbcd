/*
 * Sends one friend request. loadViewLayout reads the target ID and suggested name from the intent
 * before processLogic copies the name into the remark field. A "stranger" bundle takes priority
 * over the plain phone and name extras. Tapping confirm sends requestFriend with the trimmed
 * remark and message, and success finishes with RESULT_OK so a caller waiting for a result can
 * refresh.
 */
package com.evvaro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evbelio.main.R;
import com.evvaro.data.RequestVo;
import com.evvaro.parser.StringParser;
import com.evvaro.utils.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送好友请求：对方为通讯录的手机号（"phone"、"name"）或最惊喜号（"stranger"：inviCode、markName）
 */
public class AddOneActivity extends BaseActivity {

	private EditText addoneRemark;
	private EditText addoneMessage;
	/**
	 * Sent as the "ID" parameter; it may become null if the chosen extra is absent.
	 */
	private String friendID = "";
	private String name = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addone_ok:
			requestFriend();
			break;
		}
	}

	private void requestFriend() {
		RequestVo requestVo = new RequestVo();
		requestVo.context = context;
		requestVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/interaction";
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("accessToken", UserInfo.getAccessToken(context));
		dataMap.put("telephone", UserInfo.getTelephone(context));
		dataMap.put("actionName", "requestFriend");
		dataMap.put("nickName", addoneRemark.getText().toString().trim());
		dataMap.put("ID", friendID);
		dataMap.put("content", addoneMessage.getText().toString().trim());
		requestVo.requestDataMap = dataMap;
		requestVo.jsonParser = new StringParser();
		showProgressDialog();
		getDataFromServer(requestVo, new DataCallback<String>() {

			@Override
			public void processData(String paramObject, String errorMsg) {
				closeProgressDialog();
				// The server's message is shown on success as well as on error.
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void error(String errorCode, String errorMsg, String errorData) {
				closeProgressDialog();
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected String setTitleBar() {
		return "添加好友";
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_add_one_friend);
		// The bundle route is taken when the ID was typed by hand; otherwise the caller supplied
		// phone and name directly.
		if (getIntent().hasExtra("stranger")) {
			Bundle bundle = getIntent().getBundleExtra("stranger");
			friendID = bundle.getString("inviCode");
			name = bundle.getString("markName");
		} else {
			friendID = getIntent().getStringExtra("phone");
			name = getIntent().getStringExtra("name");
		}
	}

	@Override
	protected void findViewById() {
		addoneRemark = (EditText) findViewById(R.id.addone_remark);
		addoneMessage = (EditText) findViewById(R.id.addone_message);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.addone_ok).setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// The stranger route may carry no name, and then the remark field stays empty for the user
		// to fill.
		if (name != null) {
			addoneRemark.setText(name);
		}
	}
}
