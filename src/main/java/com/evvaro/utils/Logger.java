package com.evvaro.utils;

import android.util.Log;

/**
 * 日志输出，msg 可以为 null
 */
public class Logger {

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
