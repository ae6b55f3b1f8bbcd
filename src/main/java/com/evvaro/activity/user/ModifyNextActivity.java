/*
 * Lets a user set a new password for the phone number handed over by the previous screen.
 * loadViewLayout reads the "phone" extra, findViewById binds the two password fields and the
 * button, and setListener attaches the click handler, so it needs those views bound first. onClick
 * checks the first entry with UserInfo.VerifyPasswd, compares it with the confirmation, and posts
 * a "forgetPass" request through getDataFromServer. On success it shows a toast and opens
 * LoginActivity with FLAG_ACTIVITY_CLEAR_TOP, so an existing LoginActivity in the task comes
 * forward and the screens above it close.
 */
package com.evvaro.activity.user;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evbelio.main.R;
import com.evvaro.activity.BaseActivity;
import com.evvaro.data.RequestVo;
import com.evvaro.data.UserData;
import com.evvaro.parser.UserParser;
import com.evvaro.utils.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class ModifyNextActivity extends BaseActivity {
	private EditText modification_next_passwd, modification_next_passwd_too;
	private Button modification_next_ok;

	/**
	 * Overwritten in loadViewLayout by the "phone" extra and sent as the telephone parameter.
	 */
	private String phone = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modification_next_ok:
			// The confirmation is compared only after the first entry passes VerifyPasswd, and
			// otherwise nothing else happens here. Both values are trimmed, so "abc123 " and
			// "abc123" count as equal.
			if (UserInfo.VerifyPasswd(context, modification_next_passwd
					.getText().toString().trim())) {
				if (modification_next_passwd.getText().toString().trim()
						.equals(modification_next_passwd_too.getText()
										.toString().trim())) {
					RequestVo reqVo = new RequestVo();
					reqVo.context = this;
					reqVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/opreInfo";
					Map<String, String> params = new HashMap<String, String>();
					String actionName = "forgetPass";
					params.put("actionName", actionName);
					params.put("telephone", phone);
					params.put("password", modification_next_passwd.getText()
							.toString().trim());
					reqVo.requestDataMap = params;
					reqVo.jsonParser = new UserParser();
					// processData runs on a successful response; the parsed UserData is not read
					// on this screen.
					getDataFromServer(reqVo, new DataCallback<UserData>() {

						@Override
						public void processData(UserData paramObject,
								String errorMsg) {
							Toast.makeText(context, "修改成功！！", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(context,
									LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}

						// Failures get no handling on this screen, so the user stays here with no
						// message from this class.
						@Override
						public void error(String errorCode, String msg,
								String url) {
						}
					});
				} else {
					Toast.makeText(context, "两次密码不一致！！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	@Override
	protected String setTitleBar() {
		return "重置密码";
	}

	@Override
	protected void findViewById() {
		modification_next_passwd = (EditText) findViewById(R.id.modification_next_passwd);
		modification_next_passwd_too = (EditText) findViewById(R.id.modification_next_passwd_too);

		modification_next_ok = (Button) findViewById(R.id.modification_next_ok);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_user_modify_next);
		phone = getIntent().getStringExtra("phone");
		// The empty check only shows a toast; the activity stays open and the stored value is used
		// as is.
		if (phone == null || "".equals(phone)) {
			Toast.makeText(context, "手机号不能为空！！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {
		modification_next_ok.setOnClickListener(this);
	}
}
