/*
 * Dispatches broadcasts by type extra to four callbacks, passing empty text and shown objects;
 * unlike the library, it never reports notification clicks or tag results.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Tencent XG push's base receiver: the app's receiver extends it, and onReceive hands
 * each push intent sent by {@link XGPushManager} to the matching callback.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
	static final String EXTRA_TYPE = "type";
	static final String EXTRA_ERROR_CODE = "errorCode";
	static final String EXTRA_TOKEN = "token";
	static final int TYPE_REGISTER = 1, TYPE_UNREGISTER = 2, TYPE_TEXT = 3, TYPE_SHOWED = 4;

	@Override
	public void onReceive(Context context, Intent intent) {
		int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
		switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
		case TYPE_REGISTER:
			onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
			break;
		case TYPE_UNREGISTER:
			onUnregisterResult(context, errorCode);
			break;
		case TYPE_TEXT:
			onTextMessage(context, new XGPushTextMessage());
			break;
		case TYPE_SHOWED:
			onNotifactionShowedResult(context, new XGPushShowedResult());
			break;
		}
	}

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult clickedResult);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult showedResult);

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerResult);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onUnregisterResult(Context context, int errorCode);
}
