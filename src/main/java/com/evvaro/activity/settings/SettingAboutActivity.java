/*
 * About screen with four rows: one opens an app-store rating page, one a features screen, one the
 * user agreement in a web view, and one the phone dialer with the support number.
 */
package com.evvaro.activity.settings;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evbelio.main.R;
import com.evvaro.activity.BaseActivity;
import com.evvaro.view.custom.ActivityWebViewLayout;

/***
 * 摇奖设置-关于-关于两个字页面
 * 
 */
public class SettingAboutActivity extends BaseActivity {

	private RelativeLayout rl_evaluate, rl_function, rl_protocol,
			rl_company_phone;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_evaluate:
			// 评价
			try {
				// The market scheme targets the store app for this package; if no app handles it,
				// startActivity throws and the catch below shows a toast.
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent intent_evaluate = new Intent(Intent.ACTION_VIEW, uri);
				intent_evaluate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent_evaluate);
			} catch (Exception e) {
				Toast.makeText(this, "您未安装应用商店！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.setting_function:
			// 我们的功能
			Intent intent_function = new Intent(this,
					SettingFunctionActivity.class);
			startActivity(intent_function);
			break;
		case R.id.setting_protocol:
			// 用户协议
			new ActivityWebViewLayout(this).show(
					"http://www.company.example/xieyi.html",
					"用户协议", false);
			
			break;
		case R.id.setting_company_phone:
			// 联系我们
			Intent intent_phone = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:4000000000"));
			startActivity(intent_phone);
			break;

		default:
			break;
		}
	}

	@Override
	protected String setTitleBar() {
		return "关于最惊喜";
	}

	@Override
	protected void findViewById() {
		rl_evaluate = (RelativeLayout) findViewById(R.id.setting_evaluate);
		rl_function = (RelativeLayout) findViewById(R.id.setting_function);
		rl_protocol = (RelativeLayout) findViewById(R.id.setting_protocol);
		rl_company_phone = (RelativeLayout) findViewById(R.id.setting_company_phone);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_settings_about);
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {
		// All four rows route to onClick, which dispatches on the view id.
		rl_evaluate.setOnClickListener(this);
		rl_function.setOnClickListener(this);
		rl_protocol.setOnClickListener(this);
		rl_company_phone.setOnClickListener(this);
	}

}
