package com.tencent.android.tpush;

/** Stand-in for Tencent XG push's registration result: the device token. */
public class XGPushRegisterResult {

	private String token;

	XGPushRegisterResult(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
