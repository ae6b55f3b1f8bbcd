/*
 * Base for the app's screens. onCreate fixes the call order every subclass relies on: layout,
 * shared title bar, view lookup, listeners and finally logic, so views exist before listeners and
 * data loading touch them. getDataFromServer runs a request on a pool thread, parses it with the
 * request's parser and reports back on the main thread as success, server error or unreachable.
 * The progress dialog, gold refresh and share helpers build on that. Subclasses fill the share
 * fields before calling setShareContent and postShare.
 */
package com.evvaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evbelio.main.R;
import com.evvaro.data.RequestVo;
import com.evvaro.dialog.CustomProgressDialog;
import com.evvaro.parser.BaseParser;
import com.evvaro.parser.StringParser;
import com.evvaro.utils.NetworkUtils;
import com.evvaro.utils.ThreadPoolManager;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.CustomShareBoard;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

/**
 * 所有界面的基类：模板方法、标题栏、联网、进度框、金币、分享
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

	protected Context context;
	public DisplayMetrics dm;
	protected CustomProgressDialog progressDialog;
	private BackOnClickListener backOnClickListener;
	/**
	 * Main-looper handler used to hand parse results back to the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	// 分享
	protected UMSocialService mController;
	public CustomShareBoard shareBoard;
	public String shareUrl = null;// 分享key，null为不支持分享
	public String shareTitle;
	public String shareContent;
	public UMImage shareImage;
	protected String sysShareImageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any hook runs, since subclasses use context during setup.
		context = this;
		dm = new DisplayMetrics();
		// Screen metrics are measured before loadViewLayout so subclasses can size views from dm.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		loadViewLayout();
		// Must follow loadViewLayout, because the title views can only be found once the content
		// view is set.
		initTitleBar();
		findViewById();
		setListener();
		processLogic();
	}

	/**
	 * 公共标题栏：标题和返回
	 */
	private void initTitleBar() {
		String title = setTitleBar();
		TextView tvTitle = (TextView) findViewById(R.id.view_two_titlebar_title);
		// Screens that return null or lack the title views keep their own header.
		if (tvTitle != null && title != null) {
			tvTitle.setText(title);
		}
		View back = findViewById(R.id.view_two_titlebar_back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A registered listener replaces the default finish, letting a screen confirm
					// or clean up first.
					if (backOnClickListener != null) {
						backOnClickListener.backOnclick();
					} else {
						finish();
					}
				}
			});
		}
	}

	protected void setBackOnClickListener(BackOnClickListener l) {
		this.backOnClickListener = l;
	}

	/**
	 * 后台请求，主线程回调。errorCode为null表示连不上服务器
	 */
	public <T> void getDataFromServer(final RequestVo reqVo, final DataCallback<T> callBack) {
		ThreadPoolManager.getInstance().addTask(new Runnable() {

			@Override
			public void run() {
				final BaseParser<?> parser = reqVo.jsonParser;
				Object result = null;
				// Set only when a body came back and parsed without throwing; a null body or any
				// exception leaves it false.
				boolean reached = false;
				try {
					String body = NetworkUtils.getContent(reqVo.requestUrl, reqVo.requestDataMap);
					if (body != null) {
						result = parser.parseJSON(body);
						reached = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Object data = result;
				final boolean ok = reached;
				// Posting after the parse lets the main thread read the parser's errorCode and
				// errorMsg, which were written on the pool thread.
				handler.post(new Runnable() {

					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						// A missing reply gives a null errorCode, code "0" is success with the
						// parsed data, and any other code is passed on with the server's message.
						if (!ok) {
							callBack.error(null, "网络连接失败，请稍后再试", null);
						} else if ("0".equals(parser.errorCode)) {
							// Unchecked cast: T must match what the request's parser returns, e.g.
							// String for StringParser.
							callBack.processData((T) data, parser.errorMsg);
						} else {
							callBack.error(parser.errorCode, parser.errorMsg, null);
						}
					}
				});
			}
		});
	}

	public boolean getRegisterState() {
		return UserInfo.getUser(context);
	}

	public void showProgressDialog() {
		showProgressDialog("正在加载...");
	}

	public void showProgressDialog(String message) {
		// Created lazily and reused, so repeated calls update the message instead of stacking
		// dialogs.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		progressDialog.setMessage(message);
		// Skipped when already visible or while the activity is finishing.
		if (!progressDialog.isShowing() && !isFinishing()) {
			progressDialog.show();
		}
	}

	public void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 从服务器刷新金币
	 * 
	 * @param flag 为true时提示增加的金币
	 */
	public void updateGold(final boolean flag) {
		final String oldGold = UserInfo.getGold(context);
		updateGold(new UpdateGoldCallback() {

			@Override
			public void updateSuccess(String goldNum) {
				// Both values must be numeric strings. E.g. old 120 and new 150 shows "+30", while
				// a drop or no change shows nothing.
				int add = Integer.parseInt(goldNum) - Integer.parseInt(oldGold);
				if (flag && add > 0) {
					Toast.makeText(context, "金币+" + add, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void updateGold(final UpdateGoldCallback callback) {
		RequestVo reqVo = new RequestVo();
		reqVo.context = context;
		reqVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/opreInfo";
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", UserInfo.getAccessToken(context));
		params.put("telephone", UserInfo.getTelephone(context));
		params.put("actionName", "getGold");
		reqVo.requestDataMap = params;
		reqVo.jsonParser = new StringParser();
		getDataFromServer(reqVo, new DataCallback<String>() {

			@Override
			public void processData(String paramObject, String errorMsg) {
				// The cached gold is overwritten before the callback, so a callback reading
				// UserInfo sees the new value.
				UserInfo.setGold(context, paramObject);
				callback.updateSuccess(paramObject);
			}

			// Failures are silent and the cached value stays as it was.
			@Override
			public void error(String errorCode, String errorMsg, String errorData) {
			}
		});
	}

	protected void initUM() {
		// Must run before setShareContent, postShare or invite use mController, which is null
		// until then.
		mController = UMServiceFactory.getUMSocialService("com.evbelio.main.share");
	}

	/**
	 * 把分享内容交给分享控制器
	 */
	public void setShareContent() {
		// Appends the page key to build the link, so shareUrl, shareContent and shareImage must be
		// set first.
		mController.setShareContent(shareContent + " http://share.example/" + shareUrl + ".html");
		mController.setShareMedia(shareImage);
	}

	/**
	 * 底部弹出分享面板
	 */
	public void postShare() {
		shareBoard = new CustomShareBoard(this, getLayoutInflater().inflate(R.layout.custom_board, null));
		shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	protected abstract void loadViewLayout();

	protected abstract void findViewById();

	protected abstract void setListener();

	protected abstract void processLogic();

	/**
	 * @return 标题，null为不用公共标题
	 */
	protected abstract String setTitleBar();

	/**
	 * getDataFromServer calls it on the main thread: processData on code "0", otherwise error,
	 * always with null errorData.
	 */
	public static abstract class DataCallback<T> {
		public abstract void processData(T paramObject, String errorMsg);

		public abstract void error(String errorCode, String errorMsg, String errorData);
	}

	public interface BackOnClickListener {
		public void backOnclick();
	}

	public interface UpdateGoldCallback {
		public void updateSuccess(String goldNum);
	}
}
