/*
 * Shows the user's profile header and a menu of account screens. findViewById binds the header and
 * five menu rows, setListener routes their clicks to onClick, and onResume calls loadUserinfo to
 * refresh the header. loginState remembers the registration state seen at the previous refresh, so
 * loadUserinfo rewrites the header only when that state changed or the user stays logged in. The
 * header, exchange and suggestions entries check network and registration before opening their
 * screens.
 */
package com.evvaro.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbelio.main.R;
import com.evvaro.activity.HomePageActivity;
import com.evvaro.activity.UserBusinessActivity;
import com.evvaro.activity.UserExchangeActivity;
import com.evvaro.activity.UserSuggestionsActivity;
import com.evvaro.activity.settings.SettingActivity;
import com.evvaro.activity.user.LoginActivity;
import com.evvaro.activity.user.UserInfoActivity;
import com.evvaro.utils.NetworkUtils;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.custom.ActivityWebViewLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.stat.StatService;

public class UserFragment extends BaseFragment<HomePageActivity> {

	/**
	 * Registration state as of the last loadUserinfo; it starts false, so a logged-in user gets
	 * the full header on the first resume.
	 */
	private boolean loginState = false;

	// 用户头像
	private RelativeLayout mHead;
	// 换头像
	private ImageView mHead_img;
	// 昵称
	private TextView mHead_text, mHead_jxID;
	// 兑换
	private LinearLayout mExchange;
	// 购买清单
	private LinearLayout mShoplist;
	// 建议反馈
	private LinearLayout mSuggestions;
	// 设置
	private LinearLayout mSettings;
	// 我是商家
	private LinearLayout mImBusi;

	// 头像链接
	private String imgUrl = "";

	@Override
	public void onResume() {
		super.onResume();
		loadUserinfo();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 6005:
			if (resultCode == 6006) {
				activity.bottomView.setItemNewMsg(7001, 0);
			}
			break;

		}
	}

	@Override
	protected void findViewById() {
		mHead_img = (ImageView) activity.findViewById(R.id.frag_user_head);
		mHead_text = (TextView) activity.findViewById(R.id.frag_user_name);
		mHead_jxID = (TextView) activity.findViewById(R.id.frag_user_jxID);
		mHead = (RelativeLayout) activity.findViewById(R.id.frag_user_info);
		mExchange = (LinearLayout) activity.findViewById(R.id.frag_user_excheng);
		mShoplist = (LinearLayout) activity
				.findViewById(R.id.frag_user_shoplist);
		mSuggestions = (LinearLayout) activity
				.findViewById(R.id.frag_user_suggestions);
		mSettings = (LinearLayout) activity
				.findViewById(R.id.frag_user_settings);
		mImBusi = (LinearLayout) activity.findViewById(R.id.frag_user_imbusi);
	}
	

	@Override
	protected int loadViewLayout() {
		return R.layout.fragment_hp_user;
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {
		mHead.setOnClickListener(this);
		mExchange.setOnClickListener(this);
		mShoplist.setOnClickListener(this);
		mSuggestions.setOnClickListener(this);
		mSettings.setOnClickListener(this);
		mImBusi.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.frag_user_info:
			// Without network, the header only shows a toast. Registered users open the profile
			// for a result; others are sent to login, and this host activity is finished.
			if (NetworkUtils.hasNetwork(activity)) {
				if (activity.getRegisterState()) {
					Intent intent_userinfo = new Intent(activity,
							UserInfoActivity.class);
					startActivityForResult(intent_userinfo, 6005);
					activity.overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				} else {
					// 我的页面未登陆，必须登陆，跳登陆页面

					Intent intent_login = new Intent(activity,
							LoginActivity.class);
					startActivity(intent_login);
					activity.overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
					activity.finish();
				}
			} else {
				Toast.makeText(activity, "无网络连接", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.frag_user_excheng:
			// Exchange and suggestions both need network and a registered user, and show the same
			// toast otherwise.
			if (!NetworkUtils.hasNetwork(activity) || !activity.getRegisterState()) {
				Toast.makeText(activity, "请保证网络通畅并登陆", Toast.LENGTH_SHORT)
						.show();
			} else {
				StatService.trackCustomEvent(activity, "118", "已兑换物品");
				Intent intent_exchange = new Intent(activity,
						UserExchangeActivity.class);
				startActivity(intent_exchange);
				activity.overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}

			break;
		case R.id.frag_user_shoplist:
			// Shop list, settings and the business page open without any network or login check.
			StatService.trackCustomEvent(activity, "117", "商家列表");
			Intent intent_bus = new Intent(activity, UserBusinessActivity.class);
			startActivity(intent_bus);
			activity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.frag_user_suggestions:
			if (NetworkUtils.hasNetwork(activity) && activity.getRegisterState()) {
				Intent intent_suggestions = new Intent(activity,
						UserSuggestionsActivity.class);
				startActivity(intent_suggestions);
				activity.overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			} else {
				Toast.makeText(activity, "请保证网络通畅并登陆", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case R.id.frag_user_settings:

			Intent intent_settings = new Intent(activity, SettingActivity.class);
			startActivity(intent_settings);
			activity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.frag_user_imbusi:
			StatService.trackCustomEvent(activity, "119", "我是商家");
			new ActivityWebViewLayout(activity).show(
					"http://shop.example/business.html", "我是商家", false);

			break;

		}
	}

	@Override
	public void updateData() {

	}

	private void loadUserinfo() {

		// Four cases by previous state (loginState) and current state. Newly logged in fills
		// nickname, ID and avatar; newly logged out resets the defaults. Still logged in refreshes
		// the nickname and reloads the avatar only when its URL differs from imgUrl; never logged
		// in changes nothing.
		if (!loginState && activity.getRegisterState()) {
			// 显示昵称、最惊喜号与头像
			// 显示昵称
			mHead_text.setText(UserInfo.getNickName(activity));
			mHead_jxID.setVisibility(View.VISIBLE);
			mHead_jxID.setText("最惊喜号：" + UserInfo.getInviCode(activity));
			// 读取Imgurl

			imgUrl = UserInfo.getImgAvatar(activity);
			// The loader fetches the bitmap asynchronously. A failure or a null bitmap falls back
			// to the default head image.
			ImageLoader.getInstance().loadImage(imgUrl,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							mHead_img.setImageResource(R.drawable.frag_user_headdefault);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							if (loadedImage != null) {
								mHead_img.setImageBitmap(loadedImage);
							} else {
								mHead_img.setImageResource(R.drawable.frag_user_headdefault);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});

		} else if (loginState && !activity.getRegisterState()) {
			// 设置默认头像与默认昵称
			mHead_jxID.setVisibility(View.GONE);
			mHead_text.setText(R.string.string_frag_user_name);
			mHead_img.setImageResource(R.drawable.frag_user_headdefault);

		} else if (loginState && activity.getRegisterState()) {
			mHead_text.setText(UserInfo.getNickName(activity));
			if (!imgUrl.equals(UserInfo.getImgAvatar(activity))) {
				// 读取Imgurl
				ImageLoader.getInstance().loadImage(
						UserInfo.getImgAvatar(activity),
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								mHead_img
										.setImageResource(R.drawable.frag_user_headdefault);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								if (loadedImage != null) {
									mHead_img.setImageBitmap(loadedImage);
								} else {
									mHead_img
											.setImageResource(R.drawable.frag_user_headdefault);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			}
		}
		// Recorded last, so the next resume compares against this state.
		loginState = activity.getRegisterState();
	}

}
