/*
 * Runs the app's main screen: a bottom bar whose item IDs (7002 to 7006) choose which fragment
 * fills one shared content container, and the title bar is restyled for each tab. loadViewLayout
 * picks the starting tab from intent extras. processLogic either loads the fragments at once or
 * first logs in again with stored credentials; both paths end in initLoadView, which creates the
 * FragmentManager and the first fragment and may ask the server for a newer version. Tab switches
 * keep earlier fragments alive by hiding and showing them, with the visible one tracked in
 * currentFragment and the tab in fragmentID. An offered update is downloaded on a background
 * thread and goes to the installer only if its package name and signatures match this app.
 */
package com.evvaro.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evbelio.main.R;
import com.evvaro.SurpriseApplication;
import com.evvaro.activity.user.LoginActivity;
import com.evvaro.constants.Constant;
import com.evvaro.data.PrizeData;
import com.evvaro.data.RequestVo;
import com.evvaro.data.UserData;
import com.evvaro.dialog.CustomDialog;
import com.evvaro.fragment.BaseFragment;
import com.evvaro.fragment.CityWideFragment;
import com.evvaro.fragment.FriendFragment;
import com.evvaro.fragment.ShakeFragment;
import com.evvaro.fragment.StorageFragment;
import com.evvaro.fragment.StrageOptimizeFragment;
import com.evvaro.fragment.TurntableFragment;
import com.evvaro.fragment.UserFragment;
import com.evvaro.parser.StoragePrizeParser;
import com.evvaro.parser.StringParser;
import com.evvaro.parser.UserParser;
import com.evvaro.utils.NetworkUtils;
import com.evvaro.utils.ScreenUtils;
import com.evvaro.utils.UpdateState;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.BottomView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class HomePageActivity extends BaseActivity implements TurntableFragment.CallBackFromFragment {

	/**
	 * Fragment hidden on the next tab switch; initLoadView sets it before any switch can run,
	 * because switches wait for fragmentManager.
	 */
	public BaseFragment currentFragment;

	/**
	 * Time of the last Back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mExitTime;

	public boolean shakeState = false;
	public boolean friendState = false;
	public boolean storageMyState = false;
	public boolean storageFragState = false;
	public boolean messsageState = false;

	public SurpriseApplication app;
	public BottomView bottomView;
	public ShakeFragment shakeFragment;
	public CityWideFragment citywideFragment;
	public FriendFragment friendFragment;
	public UserFragment userFragment;
	public StorageFragment storageFragment;
	public TurntableFragment turntableFragment;
	private FragmentManager fragmentManager;
	private StrageOptimizeFragment strageOptimizeFragment;
	private boolean storage_del = false;
	/**
	 * Tab now shown; starts equal to DEFAULTFRAGMENT and may be replaced by intent extras in
	 * loadViewLayout.
	 */
	public int fragmentID = 7003;

	private FrameLayout initView;

	// 控件
	private RelativeLayout titleBar;
	private TextView topTitle;
	private RelativeLayout title_right;
	private ImageView topImg;
	private TextView topText;
	public ImageView guideview;

	/**
	 * Captured once in processLogic; setTitleBarParams and initLoadView change its height in
	 * place, so it must be set before either runs.
	 */
	private RelativeLayout.LayoutParams titlebarParams;
	
	//升级
	private String downLoadUrl = "";
	private String updateContent = "";
	
	/**
	 * Cleared when the guide image is tapped away on the shake or city-wide tab; homeguideTag also
	 * gates the delayed guide in initLoadView.
	 */
	public boolean homeguideTag = true;
	public boolean cityguideTag = true;
	
	private static final int DEFAULTFRAGMENT = 7003;
	private static final int FRIENDFRAGMENT = 7004;
	private static final int USERINFOFRAGMENT = 7005;

	private BottomView.BottomCallback bottomCallback = new BottomView.BottomCallback() {

		@Override
		public void onBottomViewClick(int itemID) {
			// Tapping the tab already shown only does something for 7002 and 7006, which broadcast
			// a local reset to the "全部分类" category with orderType "0"; other tabs ignore a repeat
			// tap.
			if (fragmentID == itemID) { // 再次点击当前条目
				switch (itemID) {
				case 7002:
					Intent storageintent = new Intent("zuijingxi.intent.action.MY");
					storageintent.putExtra("busiTrade", "全部分类");
					storageintent.putExtra("orderType", "0");
					LocalBroadcastManager.getInstance(HomePageActivity.this).sendBroadcast(storageintent);
					break;
				case 7006:
					Intent citywideintent = new Intent("zuijingxi.intent.action.CITYWIDE");
					citywideintent.putExtra("busiTrade", "全部分类");
					citywideintent.putExtra("orderType", "0");
					LocalBroadcastManager.getInstance(HomePageActivity.this).sendBroadcast(citywideintent);
					break;
				}
			} else if (fragmentManager != null) { // 切换到其他条目(登录返回、页面加载之后)
				// Reduces to: registered, or the target is 7003 or 7005. For example, an
				// unregistered user tapping 7004 is sent to gotoLogin, while tapping 7005 switches
				// normally.
				if (getRegisterState() || (!getRegisterState() && (itemID == DEFAULTFRAGMENT || itemID == USERINFOFRAGMENT))) {
					// Leaving the shake tab is refused while shakeFragment.getState() is false,
					// and fragmentID stays unchanged.
					if(fragmentID == DEFAULTFRAGMENT && shakeFragment != null && !shakeFragment.getState()){
						return;
					}
					fragmentID = itemID;

					FragmentTransaction transaction = fragmentManager.beginTransaction();
					titleBar.setVisibility(View.VISIBLE);
					// 50 dp is the normal bar height; the 7002 and 7003 branches set it back to 0
					// to hide the bar.
					setTitleBarParams(50);

					switch (itemID) {
					case 7004:
						bottomView.setClickItem(itemID);
						topTitle.setText(R.string.hp_bottom_item_text_friend);
						title_right.setVisibility(View.VISIBLE);
						topText.setVisibility(View.GONE);
						topImg.setVisibility(View.VISIBLE);
						topImg.setImageResource(R.drawable.hp_topright_add_click);
						titleBar.setBackgroundResource(R.color.top_titlebar);
						friendState = UpdateState.getFriendListState(context);
						if (friendFragment == null) {
							friendFragment = new FriendFragment();
							transaction.add(R.id.main_fragment_content, friendFragment);
						} else {
							transaction.show(friendFragment);
						}
						break;

					case 7002:
						bottomView.setClickItem(itemID);
						topTitle.setText(R.string.hp_bottom_item_text_storage);
						title_right.setVisibility(View.VISIBLE);
						topText.setText("百宝箱");
						topImg.setImageResource(R.drawable.hp_topright_del_click);
						titleBar.setBackgroundResource(R.color.top_titlebar);
						setTitleBarParams(0);

						storageFragState = UpdateState.getFragStorageState(context);// 百宝箱有更新
						storageMyState = UpdateState.getMyStorageState(context);
						if (strageOptimizeFragment == null) {
							strageOptimizeFragment = new StrageOptimizeFragment();
							transaction.add(R.id.main_fragment_content, strageOptimizeFragment);
						} else {
							transaction.show(strageOptimizeFragment);
						}
						break;

					case 7005:
						bottomView.setClickItem(itemID);
						topTitle.setText(R.string.hp_bottom_item_text_userinfo);
						title_right.setVisibility(View.GONE);
						titleBar.setBackgroundResource(R.color.top_titlebar);
						if (userFragment == null) {
							userFragment = new UserFragment();
							transaction.add(R.id.main_fragment_content, userFragment);
						} else {
							transaction.show(userFragment);
						}
						break;
					case 7006:
						setTitleBarParams(50);
						bottomView.setClickItem(itemID);
						topTitle.setText("同城");
						topText.setText(R.string.citywide_topright_text);
						topText.setVisibility(View.VISIBLE);
						topImg.setVisibility(View.GONE);
						title_right.setVisibility(View.VISIBLE);
						titleBar.setBackgroundResource(R.color.top_titlebar);
						if (citywideFragment == null) {
							citywideFragment = new CityWideFragment();
							transaction.add(R.id.main_fragment_content, citywideFragment);
						} else {
							transaction.show(citywideFragment);
						}
						break;
					case 7003:
						bottomView.setClickItem(itemID);
						topTitle.setText(R.string.app_name);
						title_right.setVisibility(View.VISIBLE);
						topText.setVisibility(View.VISIBLE);
						topText.setText(UserInfo.getCity(context));
						topImg.setVisibility(View.VISIBLE);
						topImg.setImageResource(R.drawable.hp_topright_address);
						titleBar.setBackgroundResource(R.color.top_titlebar_shake);
						setTitleBarParams(0);

						if (shakeFragment == null) {
							shakeFragment = new ShakeFragment();
							transaction.add(R.id.main_fragment_content, shakeFragment);
						} else {
							transaction.show(shakeFragment);
						}
						break;
					}

					// Hiding the previous fragment in the same transaction as the show or add
					// leaves only one fragment visible after the commit.
					transaction.hide(currentFragment);
					transaction.commit();

					// Runs after the commit and uses the fields the first switch just filled, so
					// for the five IDs handled there the new currentFragment is never null.
					switch (itemID) {
					case 7004:
						currentFragment = friendFragment;
						break;
					case 7003:
						currentFragment = shakeFragment;
						break;
					case 7002:
						currentFragment = strageOptimizeFragment;
						break;
					case 7006:
						currentFragment = citywideFragment;
						break;
					case 7005:
						currentFragment = userFragment;
						break;
					}

				} else {
					gotoLogin();
				}

			}
		}
	};

	/**
	 * Required by TurntableFragment.CallBackFromFragment; the value is not used.
	 */
	@Override
	public void callback(String value) {

	}

	/**
	 * Opens the detail screen for the first parsed prize at position 0, so the JSON must parse to
	 * at least one entry.
	 */
	@Override
	public void showPrizeData(String json) {
		StoragePrizeParser parser = new StoragePrizeParser();
		ArrayList<PrizeData> prizeDatas = parser.parseJSON(json);

		startActivity(new Intent(HomePageActivity.this, PrizeDetailsActivity.class).putExtra("prizeData", prizeDatas.get(0)).putExtra("position", 0));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result of the city picker started with request 6000; the shake fragment rereads the city
		// that UserInfo now holds, so shakeFragment must already exist.
		if (requestCode == 6000 && resultCode == RESULT_OK) {
			shakeFragment.setCity(UserInfo.getCity(context));
		}
		if (requestCode == 6008) {

			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (citywideFragment == null) {
				citywideFragment = new CityWideFragment();
				transaction.add(R.id.main_fragment_content, citywideFragment);
			} else {
				transaction.show(citywideFragment);
			}

		}
	}

	/**
	 * Same action as the title-bar right button on the shake tab; the reply arrives in
	 * onActivityResult as request 6000.
	 */
	public void setCity() {
		Intent intent_shake = new Intent(this, ShakeGetcityActivity.class);
		startActivityForResult(intent_shake, 6000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Update flags are reread only for the tab on screen, and only while UserInfo.getUser is
		// true; the login error path can set it to true.
		if (UserInfo.getUser(context)) {
			switch (fragmentID) {
			case 7001:
				messsageState = UpdateState.getMesssageState(context);//消息有更新
				break;
			case 7002:
				storageMyState = UpdateState.getMyStorageState(context);
				storageFragState = UpdateState.getFragStorageState(context);// 百宝箱有更新
				break;
			case 7004:
				friendState = UpdateState.getFriendListState(context);// 好友有更新
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_hp_titlebar_right:
			topRightClick();
			break;		
		// Tapping the guide image hides it and clears the tag for the tab it was shown on, so
		// initLoadView will not show the home guide again.
		case R.id.citywide_guideview:
			guideview.setVisibility(View.GONE);
			if(fragmentID == 7003){
				homeguideTag = false;
			}
			else if(fragmentID == 7006){
				cityguideTag = false;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		bottomView = (BottomView) findViewById(R.id.main_bottom_view);
		bottomView.initBottom((ImageView) findViewById(R.id.main_bottom_shake));
		titleBar = (RelativeLayout) findViewById(R.id.main_titlebar_view);
		topTitle = (TextView) findViewById(R.id.view_hp_titlebar_title);
		title_right = (RelativeLayout) findViewById(R.id.view_hp_titlebar_right);
		topImg = (ImageView) findViewById(R.id.view_hp_titlebar_image);
		topText = (TextView) findViewById(R.id.view_hp_titlebar_text);
		guideview = (ImageView) findViewById(R.id.citywide_guideview);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_homepage);

		initView = (FrameLayout) findViewById(R.id.main_fragment_content_init);

		// 接收bundle
		Intent intent = getIntent();
		// Checked in order, so a later extra wins: with both "homepage_item" and "UserInfo"
		// present, the "UserInfo" value is used. The default applies only when the key exists but
		// does not hold an int.
		if (intent.hasExtra("homepage_item")) {
			fragmentID = intent.getIntExtra("homepage_item", DEFAULTFRAGMENT);
		}
		if (intent.hasExtra("homepage_friend")) {
			fragmentID = intent.getIntExtra("homepage_friend", FRIENDFRAGMENT);
		}
		if (intent.hasExtra("UserInfo")) {
			fragmentID = intent.getIntExtra("UserInfo", USERINFOFRAGMENT);
		}
		
		app = (SurpriseApplication) context.getApplicationContext();
		initUM();
	}

	@Override
	protected void processLogic() {
		guideview.setVisibility(View.GONE);
		// Stored once here so setTitleBarParams can change the bar height without fetching the
		// params again.
		titlebarParams = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
		//如果是注册或登录跳转，则直接加载Fragment。否则，访问接口，注销后从新登录
		if (getIntent().hasExtra("login")) {
			initLoadView();
		} else {
			login();
		}
	}

	/**
	 * 设置topbar的高度，变相操作去掉topbar
	 */
	private void setTitleBarParams(int value) {
		// For example, 50 dp becomes ScreenUtils' pixel equivalent for this screen, and 0
		// collapses the bar entirely.
		int dip = ScreenUtils.dip2px(getApplicationContext(), value);
		titlebarParams.height = dip;
		titleBar.setLayoutParams(titlebarParams);
	}

	@Override
	protected void setListener() {
		bottomView.setBottomCallback(bottomCallback);
		// The shake tab's coloured title bar is set here because initLoadView's default branch
		// only collapses the bar and sets no colour.
		bottomView.defaultBtnChecked(fragmentID);
		if(fragmentID == 7003){
			titleBar.setBackgroundResource(R.color.top_titlebar_shake);
		}
		title_right.setOnClickListener(this);
		guideview.setOnClickListener(this);
	}

	@Override
	protected String setTitleBar() {
		return null;
	}

	/*
	 * watch the Back-key event
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two Back presses within 2000 ms end the process. Presses at 0 ms and 1500 ms exit;
			// presses at 0 ms and 2500 ms show the toast again and restart the timer.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 接收title_right的click
	 */
	private void topRightClick() {
		// The right-hand title button does something different on each tab; 7005 hides the button,
		// so it has no case.
		switch (fragmentID) {
		case 7003:
			Intent intent_shake = new Intent(this, ShakeGetcityActivity.class);
			startActivityForResult(intent_shake, 6000);
			break;
		case 7004:
			Intent intent_friend = new Intent(this, AddfriendSelectActivity.class);
			startActivity(intent_friend);
			break;
		case 7002:
			// Each tap flips delete mode for the storage tab.
			this.setStorageDel(!storage_del);
			break;
		case 7006:
			Intent intent = new Intent(this, PublishChoosePrizeActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 修改删除按钮状态
	 * 
	 * @param isdel
	 */
	public void setStorageDel(boolean isdel) {
		// Keeps storage_del, the fragment's delete state and the title icon in step, so
		// getDelState matches what the icon shows.
		if (isdel) {
			storage_del = true;
			storageFragment.setDelStat(true);
			topImg.setImageResource(R.drawable.hp_topright_delend_click);
		} else {
			storage_del = false;
			storageFragment.setDelStat(false);
			topImg.setImageResource(R.drawable.hp_topright_del_click);
		}
	}

	/**
	 * 获取删除按钮状态
	 * 
	 * @return
	 */
	public boolean getDelState() {
		return this.storage_del;
	}


	public void clickItem(int itemID) {
		bottomView.clickItem(itemID);
	}

	/**
	 * 转到登录界面
	 */
	public void gotoLogin() {
		// finish() removes this screen, so Back from the login screen does not return here.
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	/**
	 * The only place fragmentManager is created. Tab IDs 7002, 7004, 7005 and 7006 each get a new
	 * fragment; any other ID falls through to the shake tab.
	 */
	private void initLoadView() {
		fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		bottomView.setClickItem(fragmentID);
		if (fragmentID == 7002) {
			topTitle.setText(R.string.hp_bottom_item_text_storage);
			title_right.setVisibility(View.VISIBLE);
			topImg.setImageResource(R.drawable.hp_topright_del_click);
			titleBar.setBackgroundResource(R.color.top_titlebar);
			topText.setVisibility(View.GONE);
			strageOptimizeFragment = new StrageOptimizeFragment();
			transaction.add(R.id.main_fragment_content, strageOptimizeFragment);
			currentFragment = strageOptimizeFragment;
		} else if (fragmentID == 7004) {
			topTitle.setText(R.string.hp_bottom_item_text_friend);
			title_right.setVisibility(View.VISIBLE);
			topText.setVisibility(View.GONE);
			topImg.setImageResource(R.drawable.hp_topright_add_click);
			titleBar.setBackgroundResource(R.color.top_titlebar);
			friendFragment = new FriendFragment();
			transaction.add(R.id.main_fragment_content, friendFragment);
			currentFragment = friendFragment;
		}else if (fragmentID == 7005) {
			topTitle.setText(R.string.hp_bottom_item_text_userinfo);
			title_right.setVisibility(View.GONE);
			titleBar.setBackgroundResource(R.color.top_titlebar);
			userFragment = new UserFragment();
			transaction.add(R.id.main_fragment_content, userFragment);
			currentFragment = userFragment;
		}
		else if (fragmentID == 7006) {
			topTitle.setText(R.string.hp_bottom_item_text_citywide);
			topText.setText("发布");
			titleBar.setBackgroundResource(R.color.top_titlebar);
			citywideFragment = new CityWideFragment();
			transaction.add(R.id.main_fragment_content, citywideFragment);
			currentFragment = citywideFragment;
		}
		else {
//			判断是否是第一次进入applicaion，是的话显示指导图，延时5秒
			boolean isFirst = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("firststart", false);
			if(isFirst && homeguideTag){
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
				 @Override
				 public void run() {
				    //需要延时执行的代码
				   guideview.setImageResource(R.drawable.homepage_guide);
				   guideview.setVisibility(View.VISIBLE);
				 }
				}, 5000);				
			}
			else{guideview.setVisibility(View.GONE);}
			// The shake tab hides the title bar by setting its height to 0 directly, the same
			// effect as setTitleBarParams(0).
			titlebarParams.height = 0;
			titleBar.setLayoutParams(titlebarParams);
			shakeFragment = new ShakeFragment();
			transaction.add(R.id.main_fragment_content, shakeFragment);
			currentFragment = shakeFragment;
		}
		// Hides the placeholder layout now that a real fragment is being added.
		initView.setVisibility(View.GONE);
		transaction.commit();
		
		// The version check is skipped for good once the user presses cancel in the update dialog,
		// because that stores "software_update_version" as true.
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("software_update_version", false)) {
			try {
				PackageManager packageManager = getPackageManager();
				PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
				// The installed versionCode is sent as text with flag "0", so the server can judge
				// whether a newer build exists.
				String versionCode = packInfo.versionCode + "";
				RequestVo reqVo_update = new RequestVo();
				reqVo_update.context = context;
				reqVo_update.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/interaction";
				reqVo_update.jsonParser = new StringParser();
				Map<String, String> params = new HashMap<String, String>();
				String actionName = "updateVersion";
				params.put("verCode", versionCode);
				params.put("flag", "0");
				params.put("actionName", actionName);
				reqVo_update.requestDataMap = params;
				getDataFromServer(reqVo_update, new DataCallback<String>() {

					@Override
					public void processData(String paramObject, String errorMsg) {
						// Either key may be missing. A missing key keeps the field's earlier
						// value, and the dialog opens only when the trimmed URL is not empty.
						JSONObject json = JSON.parseObject(paramObject);
						if (json.containsKey("downLoadUrl")) {
							downLoadUrl = json.getString("downLoadUrl");
						}if (json.containsKey("updateContent")) {
							updateContent = json.getString("updateContent");
						}
						if (!downLoadUrl.trim().equals("")) {
							showUpdataDialog();
						}

					}

					// A failed version check is ignored: no dialog, and startup goes on.
					@Override
					public void error(String errorCode, String errorMsg, String errorData) {
					}

				});
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
	}

//登录请求
	private void login() {
		// Logs in again only with a network and a registered account; otherwise the fragments load
		// straight away. Both server outcomes also end in initLoadView, so the screen loads
		// whether login succeeds or fails.
		if (NetworkUtils.hasNetwork(context) && getRegisterState()) {
			UserInfo.setUser(context, false);
			// Shows the stored unread count on item 7001 before the request; the success path
			// shows it again after the stored user info is refreshed.
			if (UserInfo.getiMsgSum(context) > 0) {
				bottomView.setItemNewMsg(7001, UserInfo.getiMsgSum(context));
			}
			RequestVo reqVo = new RequestVo();
			reqVo.context = HomePageActivity.this;
			reqVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/login";
			Map<String, String> params = new HashMap<String, String>();
			String actionName = "login";
			params.put("telephone", UserInfo.getTelephone(HomePageActivity.this));
			params.put("password", UserInfo.getPasswd(HomePageActivity.this));
			params.put("fromType", UserInfo.getFromType(HomePageActivity.this));
			params.put("openID", UserInfo.getOpenID(HomePageActivity.this));
			params.put("pushID", UserInfo.getPushID(HomePageActivity.this));
			params.put("city", UserInfo.getCity(context));
			params.put("deviceType", "3");
			params.put("actionName", actionName);
			reqVo.requestDataMap = params;
			reqVo.jsonParser = new UserParser();

			getDataFromServer(reqVo, new DataCallback<UserData>() {

				@Override
				public void processData(UserData paramObject, String errorMsg) {
					// The server reply is stored with the locally saved password, because the
					// reply is not used as a source for it; the raw JSON is kept as well.
					UserInfo.AddUserInfo(context, paramObject, UserInfo.getPasswd(context));
					UserInfo.setUserJson(context, paramObject.getJsonString());

					if (UserInfo.getiMsgSum(context) > 0) {
						bottomView.setItemNewMsg(7001, UserInfo.getiMsgSum(context));
					}
					initLoadView();
				}

				@Override
				public void error(String errorCode, String errorMsg, String errorData) {
					// An error with no code sets the user flag back to true, which lets onResume
					// refresh the update flags.
					if (errorCode == null) {
						UserInfo.setUser(context, true);
					}
					initLoadView();
				}

			});
		} else {
			initLoadView();
		}

	}
	
	/**
	 * OK starts the download. Cancel stores "software_update_version" as true, which stops the
	 * startup check in initLoadView, as the dialog text tells the user.
	 */
	protected void showUpdataDialog() {
		CustomDialog.Builder builer = new CustomDialog.Builder(this);
		builer.setTitle("版本升级");
		TextView textView = new TextView(this);	
		textView.setText(updateContent + "\n\n此消息将不再提示\n可进入【设置->检查更新】更新软件");
		builer.setContentView(textView);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downLoadApk();
				dialog.dismiss();
			}
		});
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(HomePageActivity.this);
				SharedPreferences.Editor mEditor = sharedPre.edit();
				mEditor.putBoolean("software_update_version", true);
				mEditor.commit();
				dialog.dismiss();
			}
		});
		CustomDialog dialog = builer.create();
		dialog.show();
	}
	
	/**
	 * The progress dialog is handed to the download helper. The download, a 3000 ms pause and the
	 * signature check run on a new thread so the UI thread is not blocked.
	 */
	protected void downLoadApk() {
		final ProgressDialog pd;
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		

		new Thread() {
			@Override
			public void run() {
				try {
					if (!"".equals(downLoadUrl)) {
						File file = NetworkUtils.getFileFromServer(downLoadUrl, Constant.cachedir, pd);
						sleep(3000);
						// The installer is opened only for a file whose package name and
						// signatures match this app; otherwise the file is not opened.
						if (isSignedLikeThisApp(file)) {
							installApk(file);
						}
						pd.dismiss(); // 结束掉进度条对话框
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}

	// 校验下载的apk与当前应用包名及签名一致
	private boolean isSignedLikeThisApp(File file) {
		// Returns false for a null file, an archive the package manager cannot read, an archive
		// with no signatures, or a different package name. Otherwise Arrays.equals requires both
		// signature arrays to have the same count and order.
		if (file == null) {
			return false;
		}
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| !getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			PackageInfo ownInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return ownInfo.signatures != null && Arrays.equals(ownInfo.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 安装apk
	protected void installApk(File file) {
		// ACTION_VIEW with the APK MIME type hands the file to the system package installer
		// through a file Uri.
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

}
