package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Tencent XG push's manager. There is no push service: registering and unregistering
 * answer at once by a broadcast to the app's own receiver (declared in the manifest with the
 * FEEDBACK and PUSH_MESSAGE actions), and {@link #pushMessage} sends a pushed message the same way.
 */
public class XGPushManager {

	/** Registers this device; the receiver gets onRegisterResult with the device's token. */
	public static void registerPush(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("xg_push_stand_in", Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("token", token).commit();
		}
		send(context, XGPushBaseReceiver.ACTION_FEEDBACK, XGPushBaseReceiver.TYPE_REGISTER, token);
	}

	/** The receiver gets onUnregisterResult. */
	public static void unregisterPush(Context context) {
		send(context, XGPushBaseReceiver.ACTION_FEEDBACK, XGPushBaseReceiver.TYPE_UNREGISTER, null);
	}

	/**
	 * Pushes a message to the app, as the push service would: a notification reaches
	 * onNotifactionShowedResult, a pass-through message onTextMessage.
	 */
	public static void pushMessage(Context context, boolean notification) {
		send(context, XGPushBaseReceiver.ACTION_PUSH_MESSAGE,
				notification ? XGPushBaseReceiver.TYPE_SHOWED : XGPushBaseReceiver.TYPE_TEXT, null);
	}

	private static void send(Context context, String action, int type, String token) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra(XGPushBaseReceiver.EXTRA_TYPE, type);
		intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
		intent.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token);
		context.sendBroadcast(intent);
	}
}
