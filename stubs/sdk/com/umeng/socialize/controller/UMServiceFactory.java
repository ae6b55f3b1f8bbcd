package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for UMeng social's factory: one controller per descriptor. No platform can be reached,
 * so sign-in and share fail unless a test of this application has set an account or a share
 * result here.
 */
public class UMServiceFactory {

	private static Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = services.get(descriptor);
		if (service == null) {
			service = new UMSocialService();
			services.put(descriptor, service);
		}
		return service;
	}

	/**
	 * For tests: sign-in through the platform gives this account in the context's application (sex
	 * as the platform gives it: "1"/"2" for WEIXIN, "男"/"女" for QQ).
	 */
	public static void setAccount(Context context, SHARE_MEDIA platform, String uid, String nickname,
			String avatar, String sex) {
		UMSocialService.setAccount(context, platform, new String[] { uid, nickname, avatar, sex });
	}

	/** For tests: shares in the context's application end with this code (200 = shared). */
	public static void setShareResult(Context context, int eCode) {
		UMSocialService.setShareResult(context, eCode);
	}
}
