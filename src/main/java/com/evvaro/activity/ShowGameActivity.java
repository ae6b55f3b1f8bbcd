/*
 * Hosts a WebView created in code, loads the "url" extra with JavaScript on, and uses its own back
 * button because setTitleBar returns null.
 */
package com.evvaro.activity;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.evbelio.main.R;

/**
 * 小游戏页面：显示传入的"url"
 */
public class ShowGameActivity extends BaseActivity {

	private LinearLayout gameLayout;
	private WebView webView;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_sg_titlebar_back:
			finish();
			break;
		}
	}

	@Override
	protected String setTitleBar() {
		return null;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_show_game);
	}

	@Override
	protected void findViewById() {
		gameLayout = (LinearLayout) findViewById(R.id.activity_showgame_layout);
		// Built in code and added to the layout so onDestroy can detach it before destroying it.
		webView = new WebView(this);
		gameLayout.addView(webView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void setListener() {
		findViewById(R.id.view_sg_titlebar_back).setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		webView.getSettings().setJavaScriptEnabled(true);
		// Keeps link navigation inside this WebView instead of handing it to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onDestroy() {
		// The view is detached from its parent before destroy, and both happen before
		// super.onDestroy.
		gameLayout.removeAllViews();
		webView.destroy();
		super.onDestroy();
	}
}
