/*
 * First registration step. It collects a phone number and password, checks both with UserInfo, and
 * starts VerifyActivity with them plus the fromType and openID extras it received from its caller.
 * Tapping the protocol text opens the user agreement page in an ActivityWebViewLayout.
 */
package com.evvaro.activity.user;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.activity.BaseActivity;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.custom.ActivityWebViewLayout;

/**
 * 描述：注册界面
 */
public class RegisterActivity extends BaseActivity {
	private TextView username, passwd, protocol;
	private Button btn_signup;
	private String fromType, openid;

 
	@Override
	public void onClick(View v) {
		// Final and assigned only in the sign-up branch, which is the only branch that reads it.
		final Intent intent;
		switch (v.getId()) {
		case R.id.btnsignup:
			// With && the password is checked only when the phone passes, and the next screen
			// opens only when both pass.
			if (UserInfo.VerifyPhone(context, username.getText().toString()
					.trim())
					&& UserInfo.VerifyPasswd(context, passwd.getText()
							.toString().trim())) {
				intent = new Intent(context, VerifyActivity.class);
				intent.putExtra("username", username.getText().toString()
						.trim());
				intent.putExtra("passwd", passwd.getText().toString().trim());
				// fromType and openID are passed through unchanged, as null when the caller gave
				// none.
				intent.putExtra("fromType", fromType);
				intent.putExtra("openID", openid);
				startActivity(intent);
			}
			break;

		case R.id.signup_protocol:
			new ActivityWebViewLayout(this).show(
					"http://www.app.example/xieyi.html", "用户协议", false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		username = (TextView) findViewById(R.id.signup_username);
		passwd = (TextView) findViewById(R.id.signup_passwd);
		protocol = (TextView) findViewById(R.id.signup_protocol);
		btn_signup = (Button) findViewById(R.id.btnsignup);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_user_register);
		Intent intent = getIntent();
		fromType = intent.getStringExtra("fromType");
		openid = intent.getStringExtra("openID");
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {
		// The hint is set here rather than in findViewById, so passwd must already be bound when
		// this runs.
		passwd.setHint("密码长度请保持在6~18之间");
		btn_signup.setOnClickListener(this);
		protocol.setOnClickListener(this);
	}


	@Override
	protected String setTitleBar() {
		return "注册";
	}
}
