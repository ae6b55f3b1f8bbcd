package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

/** Stand-in for UMeng social's settings: no single-sign-on handler exists, so none is found. */
public class SocializeConfig {

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
