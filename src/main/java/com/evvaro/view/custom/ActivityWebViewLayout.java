/*
 * Shows a full-screen CustomDialog built from one web layout in three ways: loading a URL,
 * rendering an HTML string, or loading a map page whose scripts can read two stored location
 * strings. Each show method builds the layout, creates the dialog at the activity's display size,
 * adds the animation and shows it. The dialog field holds the latest dialog, and each back button
 * dismisses it and clears the field. The map bridge answers only while the WebView's current page
 * has the same scheme and authority as the map URL.
 */
package com.evvaro.view.custom;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.activity.BaseActivity;
import com.evvaro.dialog.CustomDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class ActivityWebViewLayout{
	BaseActivity activity;
	private CustomDialog dialog;
	private String fLocation_X;
	private String fLocation_Y;
	private WebView mapWebView;
	private String mapwebUrl;
	public ActivityWebViewLayout(BaseActivity activity){
		this.activity = activity ;
	 }
	/**
	 * haveSetting turns on JavaScript, wide viewport and DOM storage and turns zoom off; without
	 * it the WebView keeps its default settings.
	 */
	public void show(String url, String title, boolean haveSetting){
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		final LinearLayout searchTopLayout = initLayout(url, title, haveSetting);
		dialog = builder.create(searchTopLayout, activity.dm.widthPixels, activity.dm.heightPixels) ;
		dialog.addAnimation();
		builder.show(dialog);
	}
	public void showWithMapweb(String url, String title, String fLocation_X, String fLocation_Y){
		// Stored before the layout is built so the JavaScript bridge can return them once the page
		// asks.
		this.fLocation_X = fLocation_X;
		this.fLocation_Y = fLocation_Y;
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		final LinearLayout searchTopLayout = initLayoutMapweb(url, title);
		dialog = builder.create(searchTopLayout, activity.dm.widthPixels, activity.dm.heightPixels) ;
		dialog.addAnimation();
		builder.show(dialog);
	}
	public void showWithContent(String description, String title){
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		final LinearLayout searchTopLayout = initLayoutWithContent(description, title);
		dialog = builder.create(searchTopLayout, activity.dm.widthPixels, activity.dm.heightPixels) ;
		dialog.addAnimation();
		builder.show(dialog);
	}
	@SuppressLint("SetJavaScriptEnabled")
	private LinearLayout initLayout(String url, String titletext , boolean haveSetting){
		LinearLayout searchTopLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.activity_activity_web_layout, null);
		final WebView webView = (WebView) searchTopLayout.findViewById(R.id.activity_webView);
		ImageView back = (ImageView) searchTopLayout.findViewById(R.id.view_two_titlebar_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back walks the WebView history first and closes the dialog only when there is no
				// page left to return to.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					dialog.dismiss();
					dialog = null;
				}
			}
		});
		TextView title = (TextView) searchTopLayout.findViewById(R.id.view_two_titlebar_title);
		title.setText(titletext);
		if(haveSetting){
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			webSettings.setUseWideViewPort(true);
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			webSettings.setDomStorageEnabled(true);
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setBuiltInZoomControls(false);
			// Setting any WebViewClient keeps link navigation inside this WebView instead of
			// handing it to another app.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}
			});

			webView.setWebChromeClient(new WebChromeClient() {

				@Override
				public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
					return super.onJsAlert(view, url, message, result);
				}
			});
		}
		webView.loadUrl(url);
		return searchTopLayout;
	}
	@SuppressLint("SetJavaScriptEnabled")
	private LinearLayout initLayoutWithContent(String description, String titletext ){
		LinearLayout searchTopLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.activity_activity_web_layout, null);
		ImageView back = (ImageView) searchTopLayout.findViewById(R.id.view_two_titlebar_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog = null;
			}
		});
		TextView title = (TextView) searchTopLayout.findViewById(R.id.view_two_titlebar_title);
		title.setText(titletext);
		WebView webView = (WebView) searchTopLayout.findViewById(R.id.activity_webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each clicked link is loaded in this same WebView, and returning true tells the
				// WebView the load is already handled.
				view.loadUrl(url);
				return true;
			}
		});
		// The description is rendered as UTF-8 HTML with no base URL, so relative links in it have
		// no site to resolve against.
		webView.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);

		return searchTopLayout;
	}
	private LinearLayout initLayoutMapweb(String url, String titletext){
		LinearLayout searchTopLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.activity_activity_web_layout, null);
		ImageView back = (ImageView) searchTopLayout.findViewById(R.id.view_two_titlebar_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog = null;
			}
		});
		TextView title = (TextView) searchTopLayout.findViewById(R.id.view_two_titlebar_title);
		title.setText(titletext);
		WebView webView = (WebView) searchTopLayout.findViewById(R.id.activity_webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setBlockNetworkLoads(false);
		webView.getSettings().setDomStorageEnabled(true);
		// Kept so isMapwebPage can compare the page being shown against the URL that was
		// requested.
		this.mapWebView = webView;
		this.mapwebUrl = url;
		// Page scripts reach the WebLoad methods through a global object named AndroidFunction.
		webView.addJavascriptInterface(new WebLoad(), "AndroidFunction");
		webView.loadUrl(url);
		return searchTopLayout;
	}
	
	class WebLoad {   
		@JavascriptInterface
		public String getfLocationX() { 
			return isMapwebPage() ? fLocation_X : null;
		}
		@JavascriptInterface
		public String getfLocationY() { 
			return isMapwebPage() ? fLocation_Y : null;
		}
	}

	/**
	 * WebView.getUrl must run on the UI thread, so it is wrapped in a FutureTask posted with
	 * runOnUiThread while this thread waits on get. A page on the same scheme and host:port with
	 * another path counts as the map page; a different host or a switch between http and https
	 * does not. Any failure while waiting or parsing returns false.
	 */
	private boolean isMapwebPage() {
		final WebView webView = mapWebView;
		if (webView == null || mapwebUrl == null) {
			return false;
		}
		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
			public String call() {
				return webView.getUrl();
			}
		});
		activity.runOnUiThread(task);
		try {
			String current = task.get();
			if (current == null) {
				return false;
			}
			Uri expected = Uri.parse(mapwebUrl);
			Uri actual = Uri.parse(current);
			return TextUtils.equals(expected.getScheme(), actual.getScheme())
					&& TextUtils.equals(expected.getAuthority(), actual.getAuthority());
		} catch (Exception e) {
			return false;
		}
	}
}
