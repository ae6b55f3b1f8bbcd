package com.tencent.stat;

/** Stand-in for Tencent MTA's report strategies (the one the app picks). */
public enum StatReportStrategy {
	ONLY_WIFI
}
