package com.umeng.socialize.sso;

import android.content.Intent;

/** Stand-in for UMeng social's single-sign-on handler, which takes a platform app's answer. */
public abstract class UMSsoHandler {

	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
