/*
 * Splash screen that starts the location lookup, analytics and push registration, then decides
 * where to go. On a first run (firststart absent or true) it opens IntroActivity at once, stores
 * firststart as false and finishes. Otherwise it posts a delayed STOPSPLASH message to
 * splashHandler. After SPLASHTIME, the handler opens AdvertisementActivity on festival dates and
 * HomePageActivity on other days. The location callback writes the city and coordinates into
 * UserInfo.
 */
package com.evvaro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.evbelio.main.R;
import com.evvaro.SurpriseApplication.ShakeLocationListener;
import com.evvaro.activity.HomePageActivity;
import com.evvaro.utils.UserInfo;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LaunchActivity extends Activity{

	//启动停顿时间常量
	private static final long SPLASHTIME = 2000;

	// 停顿两秒后显示主页面
	private static final int STOPSPLASH = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//使用ImageView显示logo
		ImageView splashImageView = new ImageView(this);
		splashImageView.setImageResource(R.drawable.launch_a);
		
		// 设置启动图片的大小和拉伸效果
		ViewGroup.LayoutParams p1 = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		splashImageView.setScaleType(ScaleType.FIT_XY);
		splashImageView.setLayoutParams(p1);
		setContentView(splashImageView);

		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(this);
		//得到当前城市
		((SurpriseApplication) getApplication()).getLocation(new ShakeLocationListener() {
			
			@Override
			public void nowLocation(String mCity,String address,double locationX, double locationY) {
				// The city is saved only when none is stored yet, so an existing city is kept; the
				// coordinates are overwritten on every callback.
				if ("".equals(UserInfo.getCity(LaunchActivity.this))) {
					UserInfo.setCity(LaunchActivity.this,mCity);
				}
				UserInfo.setLocationX(LaunchActivity.this, String.valueOf(locationX));
				UserInfo.setLocationY(LaunchActivity.this, String.valueOf(locationY));
			}
		});

		initStatService();
		initXGReceiver();
		
		//判断初次进入程序，和启动时间
		//使用SharePreferences来记录程序是否首次启动
		if(sharedPre.getBoolean("firststart", true)){
			//跳转引导页面
			Intent intent_Intro = new Intent(LaunchActivity.this,IntroActivity.class);
			startActivity(intent_Intro);
			// 将下次启动程序的Flag设为false;
			Editor mEditor = sharedPre.edit();
			// commit writes synchronously, so the next launch reads false even if the process ends
			// right after finish.
			mEditor.putBoolean("firststart", false);
			mEditor.commit();
			finish();
		}else{			
			//非首次启动，延迟两秒跳转主页面
			Message msg = new Message();
			msg.what = STOPSPLASH;
			// Delivered 2000 ms later on the main thread; this activity stays open until then, so
			// the splash image remains visible.
			splashHandler.sendMessageDelayed(msg, SPLASHTIME);
		}	

	}

	//定义一个Handler,在SPLASHTIME后发送消息，启动主页面或节日推广页面
	private Handler splashHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case STOPSPLASH:
				
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年MM月dd日");
		        Date curDate = new Date(System.currentTimeMillis());
		        String str = formatter.format(curDate);
		       
		        // AdvertisementActivity uses the same two fixed dates and the same October 1-7
		        // pattern to choose its image, so a change here needs the same change there.
		        String regEx = "[0-9]{4}年10月[0]{1}[1-7]{1}日";
		        Pattern p = Pattern.compile(regEx);
		        Matcher m = p.matcher(str);
		        boolean rs = m.matches();
		        
				if(str.equals("2015年09月27日") || str.equals("2015年09月10日") || rs){
					Intent intent = new Intent(LaunchActivity.this,AdvertisementActivity.class);
					
					startActivity(intent);

					// 设置Activity切换效果
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					LaunchActivity.this.finish();
				}else{
					
					Intent intent = new Intent(LaunchActivity.this, HomePageActivity.class);

					startActivity(intent);

					// 设置Activity切换效果
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);

					LaunchActivity.this.finish();
				}

				break;
			}
			super.handleMessage(msg);
		}

	};

	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with StatService.onPause below, so each visible period of this screen is reported
		// to the analytics service.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	/**
	 * 统计信息的初始化
	 */
	private void initStatService() {

		// 关闭调试开关
		StatConfig.setDebugEnable(false);

		// 设置统计数据的发送策略：仅在WiFi下发送
		StatConfig.setStatSendStrategy(StatReportStrategy.ONLY_WIFI);

		// 暂存统计数据的最大缓存容量
		StatConfig.setMaxStoreEventCount(1024);

		// 设置开启统计服务
		StatConfig.setEnableStatService(true);

		// 第1个参数为上下文，第2个参数为事件ID
		StatService.trackCustomEvent(this, "onCreate", "");
	}
	/**
	 * 信鸽推送的初始化
	 */
	private void initXGReceiver() {

		//关闭信鸽调试模式
		XGPushConfig.enableDebug(this, false);
		// Registers when activity_receiver is absent or true. XGPushMessageReceiver sets it to
		// true on registration and to false on unregistration, so after an unregistration later
		// launches skip registerPush.
		if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("activity_receiver", true))
		//注册信鸽推送
		XGPushManager.registerPush(this);
	}
}
