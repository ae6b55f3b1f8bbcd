package com.tencent.stat;

import android.content.Context;

/** Stand-in for Tencent MTA statistics: events and page visits are not recorded anywhere. */
public class StatService {

	public static void trackCustomEvent(Context context, String eventId, String... args) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
