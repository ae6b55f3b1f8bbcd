package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for UMeng social's controller. It answers at once: sign-in fails with "not available"
 * and a share ends with a non-200 code, unless {@link UMServiceFactory} was given an account or a
 * share result for the caller's application.
 */
public class UMSocialService {

	/** The code a share ends with when no result was set: not shared. */
	public static final int NOT_AVAILABLE = -1;
	private static Map<Context, Map<SHARE_MEDIA, String[]>> accounts = new WeakHashMap<Context, Map<SHARE_MEDIA, String[]>>();
	private static Map<Context, Integer> shareResults = new WeakHashMap<Context, Integer>();
	private SocializeConfig config = new SocializeConfig();

	UMSocialService() {
	}

	static synchronized void setAccount(Context context, SHARE_MEDIA platform, String[] account) {
		Map<SHARE_MEDIA, String[]> map = accounts.get(context.getApplicationContext());
		if (map == null) {
			map = new HashMap<SHARE_MEDIA, String[]>();
			accounts.put(context.getApplicationContext(), map);
		}
		map.put(platform, account);
	}

	static synchronized void setShareResult(Context context, int eCode) {
		shareResults.put(context.getApplicationContext(), eCode);
	}

	private static synchronized String[] account(Context context, SHARE_MEDIA platform) {
		Map<SHARE_MEDIA, String[]> map = accounts.get(context.getApplicationContext());
		return map == null ? null : map.get(platform);
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		String[] account = account(context, platform);
		if (account == null) {
			listener.onError(new SocializeException(platform + " sign-in is not available"), platform);
			return;
		}
		Bundle value = new Bundle();
		value.putString("uid", account[0]);
		listener.onComplete(value, platform);
	}

	/** Answers 200 with the account's fields under the platform's keys, or NOT_AVAILABLE. */
	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		String[] account = account(context, platform);
		if (account == null) {
			listener.onComplete(NOT_AVAILABLE, null);
			return;
		}
		Map<String, Object> info = new HashMap<String, Object>();
		boolean qq = platform == SHARE_MEDIA.QQ;
		info.put(qq ? "screen_name" : "nickname", account[1]);
		info.put(qq ? "profile_image_url" : "headimgurl", account[2]);
		info.put(qq ? "gender" : "sex", account[3]);
		listener.onComplete(200, info);
	}

	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		Integer eCode;
		synchronized (UMSocialService.class) {
			eCode = shareResults.get(context.getApplicationContext());
		}
		listener.onComplete(platform, eCode == null ? NOT_AVAILABLE : eCode, new SocializeEntity());
	}

	/** Nothing is posted anywhere, so the share text is not kept. */
	public void setShareContent(String content) {
	}

	/** Nothing is posted anywhere, so the share image is not kept. */
	public void setShareMedia(UMImage image) {
	}

	public SocializeConfig getConfig() {
		return config;
	}
}
