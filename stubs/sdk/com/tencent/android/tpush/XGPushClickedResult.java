package com.tencent.android.tpush;

/** Stand-in for Tencent XG push's report of a notification click; the app reads none of its members. */
public class XGPushClickedResult {
}
