package com.tencent.android.tpush;

/** Stand-in for Tencent XG push's report of a shown notification; the app reads none of its members. */
public class XGPushShowedResult {
}
