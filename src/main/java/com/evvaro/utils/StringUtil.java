package com.evvaro.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import java.util.regex.Matcher;

public class StringUtil {

	/**
	 * 把地址中的 accessToken 参数换成当前的 accessToken，没有则加上；url 为 null 或空时原样返回
	 */
	public static String updateURLaccessToken(String url, String accessToken) {
		if (url == null || url.trim().equals("")) {
			return url;
		}
		String token = accessToken == null ? "" : accessToken;
		if (url.matches(".*[?&]accessToken=.*")) {
			return url.replaceAll("([?&]accessToken=)[^&#]*", "$1" + Matcher.quoteReplacement(token));
		}
		return url + (url.indexOf("?") >= 0 ? "&" : "?") + "accessToken=" + token;
	}

	/**
	 * 通讯录中该号码的联系人名字，没有时返回 ""
	 */
	public static String getLocalName(Context context, String phone) {
		String name = "";
		if (phone == null || phone.trim().equals("")) {
			return name;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone)),
					new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
			if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
				name = cursor.getString(0);
			}
		} catch (Exception e) {
			Logger.e("StringUtil", "getLocalName: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return name;
	}
}
