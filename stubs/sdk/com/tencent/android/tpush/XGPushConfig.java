package com.tencent.android.tpush;

import android.content.Context;

/** Stand-in for Tencent XG push's settings: the debug switch does nothing here. */
public class XGPushConfig {

	public static void enableDebug(Context context, boolean debug) {
	}
}
