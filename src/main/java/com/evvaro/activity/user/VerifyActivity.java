/*
 * Second registration step: it sends an SMS code to the phone from RegisterActivity and, once the
 * code is accepted, registers the account. loadViewLayout reads the username, passwd, fromType and
 * openID extras and creates a 60-second countdown, and setListener builds the SMSVerifyCCPRest
 * helper whose callbacks drive the rest. The get-code button starts the countdown and asks the
 * helper to send a code, and the submit button hands it the typed code. When the helper reports
 * success through refrenshSMSVerify, Register posts the stored values and, on success, saves the
 * user with UserInfo.AddUserInfo and opens HomePageActivity.
 */
package com.evvaro.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evbelio.main.R;
import com.evvaro.activity.BaseActivity;
import com.evvaro.activity.HomePageActivity;
import com.evvaro.data.RequestVo;
import com.evvaro.data.UserData;
import com.evvaro.parser.UserParser;
import com.evvaro.utils.SMSVerifyCCPRest;
import com.evvaro.utils.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：验证界面
 */
public class VerifyActivity extends BaseActivity {
	private Button btnGetcode, btnPutIn;
	private EditText editText_username;
	private String username, passwd, fromType, openid;
	private TimeCount time;
	private SMSVerifyCCPRest smsVerify;

	/**
	 * Shows msg.obj as a toast for messages whose what is -1; any other code is ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				Toast.makeText(context, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Locks the get-code button and shows the seconds left while counting, then unlocks it and
	 * restores white text on finish.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onFinish() {
			btnGetcode.setText("重新获取验证码");
			btnGetcode.setClickable(true);
			btnGetcode.setTextColor(Color.parseColor("#FFFFFF"));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnGetcode.setTextColor(Color.parseColor("#D7D7D7"));
			btnGetcode.setClickable(false);
			// Integer division truncates, so 59400 ms remaining shows "59".
			btnGetcode.setText(millisUntilFinished / 1000 + "秒后可重新发送");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verify_putin:
			// The trimmed text of this field is passed to the helper as the code to check.
			smsVerify.submitVerificationCode(editText_username.getText()
					.toString().trim());
			break;
		case R.id.verify_getcode:
			// The countdown starts before the send request, so the button stays locked for 60 s
			// whatever the send result.
			if (smsVerify != null) {
				time.start();
				smsVerify.clickVerify(username);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		btnGetcode = (Button) findViewById(R.id.verify_getcode);
		btnPutIn = (Button) findViewById(R.id.verify_putin);
		editText_username = (EditText) findViewById(R.id.verify_username);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_user_verify);
		// 60000 ms in total with a tick every 1000 ms, giving about sixty updates of the button
		// text.
		time = new TimeCount(60000, 1000);
		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		passwd = intent.getStringExtra("passwd");
		fromType = intent.getStringExtra("fromType");
		openid = intent.getStringExtra("openID");
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {
		btnPutIn.setOnClickListener(this);
		btnGetcode.setOnClickListener(this);
		// The helper is built only here, so the click handler depends on setListener having run.
		smsVerify = new SMSVerifyCCPRest(this, "register", new SMSVerifyCCPRest.SMSVerifyCallback() {
			
			@Override
			public void refrenshSMSVerify(String msg, String phone) {
				// Registers with the phone reported by the helper, and the password, fromType and
				// openID saved from the intent.
				Register(phone, passwd, fromType, openid, "", "");
			}
			
			@Override
			public void refrenshSMSClick(String msg, String phone) {
				Toast.makeText(context, msg,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected String setTitleBar() {
		return "验证";
	}

	/**
	 * These parameters shadow the fields of the same names, so the request uses the values passed
	 * in; nickName and inviCode arrive here as empty strings.
	 */
	private void Register(String username, String passwd, String fromType,
			String openID, String nickName, String inviCode) {
		RequestVo reqVo = new RequestVo();
		reqVo.context = this;
		reqVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/register";
		Map<String, String> params = new HashMap<String, String>();
		String actionName = "register";
		params.put("telephone", username);
		params.put("password", passwd);
		params.put("fromType", fromType);
		params.put("openID", openID);
		params.put("nickName", nickName);
		params.put("inviCode", inviCode);
		params.put("actionName", actionName);
		reqVo.requestDataMap = params;
		reqVo.jsonParser = new UserParser();
		getDataFromServer(reqVo, new DataCallback<UserData>() {
			@Override
			public void processData(UserData paramObject, String errorMsg) {
				// The parsed user is stored together with the password typed on the register
				// screen, then HomePageActivity opens with FLAG_ACTIVITY_CLEAR_TOP.
				UserInfo.AddUserInfo(context, paramObject,passwd);
				Intent intent = new Intent(context, HomePageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

			// Failures get no handling, so the user stays on this screen.
			@Override
			public void error(String errorCode, String msg, String url) {
			}
		});
	}

}
