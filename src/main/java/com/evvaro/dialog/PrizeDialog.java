/*
 * Result dialog for a home-page shake. It shows a no-prize layout, a make-friend layout or a prize
 * layout, depending on the EnergyData given. onCreate and setPrizeDialog choose the layout by the
 * same rules, and the buttons route through onClick to add a friend, share, open storage or close.
 * Every close goes through dismiss, which also asks the home page's shake fragment to reset its
 * egg. The context must be a HomePageActivity, since onCreate casts it and later steps use its app
 * options, sharing and navigation methods.
 */
package com.evvaro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbelio.main.R;
import com.evvaro.activity.BaseActivity;
import com.evvaro.activity.HomePageActivity;
import com.evvaro.data.EnergyData;
import com.evvaro.data.RequestVo;
import com.evvaro.parser.StringParser;
import com.evvaro.utils.UpdateState;
import com.evvaro.utils.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.stat.StatService;

import java.util.HashMap;
import java.util.Map;

/***
 * 首页摇一摇抽奖成功弹出领取界面
 */
public class PrizeDialog extends Dialog implements View.OnClickListener {

	private ImageView dialog_cancel;
	private Context context;
	/**
	 * Screen size that addAnimation uses to make the window full-screen.
	 */
	private DisplayMetrics mDisplayMetrics;
	private EnergyData egData;
	/**
	 * Set by casting context in onCreate and null until then.
	 */
	private HomePageActivity activity;

	public PrizeDialog(Context context, int theme, EnergyData egData,
			DisplayMetrics mDisplayMetrics) {
		super(context, theme);
		this.context = context;
		this.egData = egData;
		this.mDisplayMetrics = mDisplayMetrics;
	}

	/**
	 * @param egData
	 *            the egData to set
	 */
	public void setPrizeDialog(EnergyData egData) {
		// Lets an existing dialog be reused for a new result. It swaps the content view and
		// rebinds every listener, including the close image, because setContentView replaces the
		// old views.
		this.egData = egData;
		if (egData == null) {// 未获得奖品
			setContentView(R.layout.dialog_shake_unget);
		} else if (egData.getFriendID()!=null&&!"".equals(egData.getFriendID())) {// 交友
			setContentView(R.layout.dialog_shake_addfriend);
			Button btAddFriend = (Button) findViewById(R.id.prizedialog_addfriend_btn);
			btAddFriend.setOnClickListener(this);
			TextView tvAwardName = (TextView) findViewById(R.id.id_tv_award_name);
			tvAwardName.setText("昵称:" + egData.getsNickName() + "  性别:"
					+ (egData.getiSex() == null ? "未知" : (egData.getiSex()
							.equals("1") ? "男" : "女")));
			ImageView prize_img = (ImageView) findViewById(R.id.dialog_gift_img);
			// Avatars use the app's imgoptions, while prize images below use its options.
			ImageLoader.getInstance().displayImage(egData.getImgAvatar(),
					prize_img, activity.app.imgoptions);
		} else {// 奖品
			setContentView(R.layout.dialog_shake_gift);
			Button btShare = (Button) findViewById(R.id.prizedialog_share_btn);
			btShare.setOnClickListener(this);
			Button btAwardDetail = (Button) findViewById(R.id.prizedialog_award_btn);
			btAwardDetail.setOnClickListener(this);
			TextView tvAwardName = (TextView) findViewById(R.id.id_tv_award_name);
			tvAwardName.setText(egData.getsShowTitle());
			TextView tvBusinessName = (TextView) findViewById(R.id.id_tv_award_business_name);
			tvBusinessName.setText("体验店：" + egData.getsBusinessName());
			ImageView prize_img = (ImageView) findViewById(R.id.dialog_gift_img);
			ImageLoader.getInstance().displayImage(egData.gettContent(),
					prize_img, activity.app.options);
		}
		dialog_cancel = (ImageView) findViewById(R.id.dialog_cancel);
		dialog_cancel.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast runs before the layout is set up because the image options below are read from
		// the activity's app.
		this.activity = (HomePageActivity) context;
		if (egData == null) {// 未获得奖品
			setContentView(R.layout.dialog_shake_unget);
		} else if (egData.getFriendID()!=null&&!"".equals(egData.getFriendID())) {// 交友
			setContentView(R.layout.dialog_shake_addfriend);
			Button btAddFriend = (Button) findViewById(R.id.prizedialog_addfriend_btn);
			btAddFriend.setOnClickListener(this);
			TextView tvAwardName = (TextView) findViewById(R.id.id_tv_award_name);
			tvAwardName.setText("昵称:" + egData.getsNickName() + "  性别:"
					+ (egData.getiSex() == null ? "未知" : (egData.getiSex()
							.equals("1") ? "男" : "女")));
			ImageView prize_img = (ImageView) findViewById(R.id.dialog_gift_img);
			ImageLoader.getInstance().displayImage(egData.getImgAvatar(),
					prize_img, activity.app.imgoptions);
		} else {// 奖品
			setContentView(R.layout.dialog_shake_gift);
			Button btShare = (Button) findViewById(R.id.prizedialog_share_btn);
			btShare.setOnClickListener(this);
			Button btAwardDetail = (Button) findViewById(R.id.prizedialog_award_btn);
			btAwardDetail.setOnClickListener(this);
			TextView tvAwardName = (TextView) findViewById(R.id.id_tv_award_name);
			tvAwardName.setText(egData.getsShowTitle());
			TextView tvBusinessName = (TextView) findViewById(R.id.id_tv_award_business_name);
			tvBusinessName.setText("体验店：" + egData.getsBusinessName());
			ImageView prize_img = (ImageView) findViewById(R.id.dialog_gift_img);
			ImageLoader.getInstance().displayImage(egData.gettContent(),
					prize_img, activity.app.options);
		}
		dialog_cancel = (ImageView) findViewById(R.id.dialog_cancel);
		dialog_cancel.setOnClickListener(this);
		// Tapping outside the dialog also closes it through dismiss, so the egg is reset here too.
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Runs on every close path, including the button handlers and both server callbacks in
		// addfriend.
		activity.shakeFragment.initEgg();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prizedialog_addfriend_btn:
			addfriend();
			break;
		case R.id.dialog_cancel:
			dismiss();
			break;
		case R.id.prizedialog_share_btn:
			// With no share URL, a toast says sharing is unsupported. In either case the dialog
			// closes afterwards.
			if (activity.shareUrl == null) {
				Toast.makeText(activity, "抱歉,不支持分享", Toast.LENGTH_LONG).show();
			} else {
				// Logs a custom analytics event with ID "105" before building and posting the
				// share.
				StatService.trackCustomEvent(context, "105", "首页分享奖品");
				activity.setShareContent();
				activity.postShare();
			}
			dismiss();
			break;
		case R.id.prizedialog_award_btn:
			// Marks storage as stale so it reloads, then asks the home page to open item 7002
			// before closing.
			UpdateState.setMyStorageState(activity, true);
			UpdateState.setFragStorageState(activity, true);
			activity.clickItem(7002);
			dismiss();
			break;
		}
	}

	private void addfriend() {
		RequestVo requestVo = new RequestVo();
		requestVo.context = context;
		requestVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/interaction";

		Map<String, String> dataMap = new HashMap<String, String>();
		String actionName = "requestFriend";
		dataMap.put("accessToken", UserInfo.getAccessToken(context));
		dataMap.put("telephone", UserInfo.getTelephone(context));
		dataMap.put("actionName", actionName);
		// Sends the matched user's nickname and ID, with an empty message, under the requestFriend
		// action.
		dataMap.put("nickName", egData.getsNickName());
		dataMap.put("ID", egData.getFriendID());
		dataMap.put("content", "");
		requestVo.requestDataMap = dataMap;
		requestVo.jsonParser = new StringParser();
		activity.getDataFromServer(requestVo,
				new BaseActivity.DataCallback<String>() {

					@Override
					public void processData(String paramObject,String responseInfo) {
						// Success and error both show the server's response text and close the
						// dialog.
						Toast.makeText(activity, responseInfo, Toast.LENGTH_SHORT)
						.show();
						dismiss();
					}

					@Override
					public void error(String errorCode,String responseInfo,String data) {
						Toast.makeText(activity, responseInfo, Toast.LENGTH_SHORT)
						.show();
						dismiss();
					}


		});
	}

	/**
	 * Needs the window to exist. It sizes the window to the display metrics given in the
	 * constructor, adds the full-screen flag and applies the gift animation style.
	 */
	public void addAnimation() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = mDisplayMetrics.widthPixels;
		lp.height = mDisplayMetrics.heightPixels;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setWindowAnimations(R.style.gift_dialog_anim);
	}

}
