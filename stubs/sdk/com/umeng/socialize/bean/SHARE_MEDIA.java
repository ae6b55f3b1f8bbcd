package com.umeng.socialize.bean;

/** Stand-in for UMeng social's platforms (those the app uses). */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ
}
