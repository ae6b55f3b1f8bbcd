package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for UMeng social's share image (a URL or a drawable); nothing is posted, so it keeps nothing. */
public class UMImage {

	public UMImage(Context context, String imageUrl) {
	}

	public UMImage(Context context, int drawableRes) {
	}
}
