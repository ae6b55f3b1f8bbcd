package com.tencent.stat;

/** Stand-in for Tencent MTA statistics settings: nothing is sent, so the settings do nothing. */
public class StatConfig {

	public static void setDebugEnable(boolean enable) {
	}

	public static void setStatSendStrategy(StatReportStrategy strategy) {
	}

	public static void setMaxStoreEventCount(int count) {
	}

	public static void setEnableStatService(boolean enable) {
	}
}
