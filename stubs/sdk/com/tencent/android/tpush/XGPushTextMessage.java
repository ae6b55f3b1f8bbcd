package com.tencent.android.tpush;

/** Stand-in for Tencent XG push's report of a pass-through message; the app reads none of its members. */
public class XGPushTextMessage {
}
