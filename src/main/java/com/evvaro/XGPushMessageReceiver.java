/*
 * Handles push-service callbacks. Registration saves the token with UserInfo.setPushID and stores
 * activity_receiver as true; unregistration stores it as false, and LaunchActivity reads that flag
 * to decide whether to register at launch. Showing a notification sets the message and storage
 * flags in UpdateState. The tag, text-message and unregister callbacks write a log line, and a
 * click on a notification does nothing.
 */
package com.evvaro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.evvaro.utils.Logger;
import com.evvaro.utils.UpdateState;
import com.evvaro.utils.UserInfo;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class XGPushMessageReceiver extends XGPushBaseReceiver {

	private static final String TAG ="XGPushMessageReceiver";

	
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		 Logger.v(TAG, "onDeleteTagResult:" + errorCode + " " + tagName); 

		
	}

	// 通知被点击时触发
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult clickedResult) {

		
	}
	// 通知展示时触发，记录收到了新消息
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {

		// Runs for every notification that is shown; the flags stay true until other code clears
		// them.
		UpdateState.setMesssageState(context, true);
		UpdateState.setMyStorageState(context, true);
	}
	// 此回调为注册xg时触发
	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult registerMessage) {
		Logger.v(TAG, "onRegisterResult+" + registerMessage.getToken()); 
		// 保存信鸽推送的推送ID
		UserInfo.setPushID(context, registerMessage.getToken());
		// 使用SharePreferences来记录推送已注册
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		Editor mEditor = sharedPre.edit();
		// Same key that LaunchActivity.initXGReceiver reads, where a missing key also counts as
		// true.
		mEditor.putBoolean("activity_receiver", true);
		mEditor.commit();		
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		 Logger.v(TAG, "onSetTagResult:" + errorCode + " " + tagName); 
		
	}
	// 此回调可以获取透传的消息
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		Logger.v(TAG, "onTextMessage"); 
		
	}
	// 此回调为注销xg时触发
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		Logger.v(TAG, "onUnregisterResult"); 
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		Editor mEditor = sharedPre.edit();
		// From now on LaunchActivity skips registerPush on each launch until a new registration
		// sets this back to true.
		mEditor.putBoolean("activity_receiver", false);
		mEditor.commit();	
	}

}
