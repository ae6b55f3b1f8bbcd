/*
 * Static "about us" screen that only sets its title and inflates its layout, with no views bound,
 * no listeners and no data loading.
 */
package com.evvaro.activity.settings;

import android.view.View;

import com.evbelio.main.R;
import com.evvaro.activity.BaseActivity;

/***
 * 摇奖设置-关于-我们的功能页面
 * 
 */
public class SettingFunctionActivity extends BaseActivity {

	@Override
	public void onClick(View v) {

	}

	@Override
	protected String setTitleBar() {
		return "关于我们";
	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_settings_function);
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {

	}
}
