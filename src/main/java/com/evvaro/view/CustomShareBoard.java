/*
 * Share sheet popup tied to a BaseActivity. Each of its four buttons logs a statistics event and
 * then shares to WeChat, WeChat Moments or QQ through the Umeng social service, or through the
 * system chooser. When a social share completes with code 200, a pool task reports the share to
 * the server. If the reply's errorCode is "0", it posts message 9000 to a handler that refreshes
 * the activity's gold. Only the (BaseActivity, View) constructor sets mActivity and wires the
 * buttons, and the activity's shareTitle, shareContent and shareBoard fields are read directly.
 */
package com.evvaro.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evbelio.main.R;
import com.evvaro.activity.BaseActivity;
import com.evvaro.utils.NetworkUtils;
import com.evvaro.utils.ThreadPoolManager;
import com.evvaro.utils.UserInfo;
import com.tencent.stat.StatService;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享详情弹窗
 * 
 */
public class CustomShareBoard extends PopupWindow implements
		View.OnClickListener {
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.evbelio.main.share");
	private BaseActivity mActivity;
	/**
	 * The handler is bound to the looper of the thread that builds the board, so the network task
	 * can hand the gold refresh back to that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 9000:
				// updateGold(true) runs only after the server has accepted the share report.
				mActivity.updateGold(true);
				break;
			}
		}
	};

	public CustomShareBoard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomShareBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomShareBoard(Context context) {
		super(context);
	}

	public CustomShareBoard(View contentView, int width, int height,
			boolean focusable) {
		super(contentView, width, height, focusable);
	}

	public CustomShareBoard(View contentView, int width, int height) {
		super(contentView, width, height);
	}

	public CustomShareBoard(View contentView) {
		super(contentView);
	}

	public CustomShareBoard(int width, int height) {
		super(width, height);
	}

	public CustomShareBoard() {
		super();
	}

	/**
	 * This is the only constructor that sets mActivity, which onClick and both share paths depend
	 * on.
	 */
	public CustomShareBoard(BaseActivity activity, View rootView) {
		super(activity);
		this.mActivity = activity;
		initView(rootView);
	}

	private void initView(View rootView) {
		rootView.findViewById(R.id.share_cicle).setOnClickListener(this);
		rootView.findViewById(R.id.share_qq).setOnClickListener(this);
		rootView.findViewById(R.id.share_weixin).setOnClickListener(this);
		rootView.findViewById(R.id.share_more).setOnClickListener(this);
		setContentView(rootView);
		// Full width with wrap-content height makes the board span the screen and be only as tall
		// as its buttons.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setTouchable(true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.share_weixin:
			StatService.trackCustomEvent(mActivity, "107", "分享到微信");
			// 微信分享
			performShare(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.share_cicle:
			StatService.trackCustomEvent(mActivity, "106", "分享到朋友圈");
			// 分享到朋友圈
			performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.share_qq:
			StatService.trackCustomEvent(mActivity, "108", "分享到qq");
			// qq
			performShare(SHARE_MEDIA.QQ);
			break;
		case R.id.share_more:
			StatService.trackCustomEvent(mActivity, "109", "分享到更多");
			// 更多分享
			shareMsg(mActivity.shareTitle, mActivity.shareContent, null);
			break;
		}
	}

	private void performShare(SHARE_MEDIA platform) {
		// The listener dismisses this board when the share completes, while the activity's
		// shareBoard is dismissed right after posting, without waiting.
		mController.postShare(mActivity, platform, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				// Only code 200 counts as success; any other code just closes the board.
				if (eCode == 200) {
					// report the successful share; on success the gold count is refreshed
					ThreadPoolManager.getInstance().addTask(new Runnable() {
						
						@Override
						public void run() {
							Map<String, String> headers = new HashMap<String, String>();
							headers.put("accessToken", UserInfo.getAccessToken(mActivity));
							headers.put("telephone", UserInfo.getTelephone(mActivity));
							headers.put("actionName", "share");
							// This runs on the pool thread, so the blocking request stays off the
							// thread that owns mHandler.
							String result = NetworkUtils.getContent("http://203.0.113.10:80/SurpriseShake2.0.0/shake",
									headers);
							try {
								JSONObject jsonObject = JSON.parseObject(result);
								// The gold refresh is posted only when a reply was parsed and its
								// errorCode is "0".
								if(jsonObject!=null&&jsonObject.getString("errorCode").equals("0")){
									mHandler.obtainMessage(9000)
									.sendToTarget();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
				CustomShareBoard.this.dismiss();

			}
		});
		mActivity.shareBoard.dismiss();
	}
	

	/**
	 * If surl is null or empty, a plain-text share is sent; otherwise surl is parsed as a URI and
	 * attached as an image stream. The content is placed inside a fixed message that ends with a
	 * link.
	 */
	public void shareMsg(String title, String content, String surl) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (surl == null || surl.equals("")) {
			intent.setType("text/plain");
		} else {
			intent.setType("image/jpg");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(surl));
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, "我在最惊喜得到了一个奖品 （" + content + "） 大家也快来试试吧！http://share.example/80afcfa90000579dd.html");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The chooser makes the user pick the target app each time, and the board is closed once
		// the chooser has been started.
		mActivity.startActivity(Intent.createChooser(intent, "请选择分享方式"));
		mActivity.shareBoard.dismiss();
	}
}
