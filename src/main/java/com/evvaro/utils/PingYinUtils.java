package com.evvaro.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

public class PingYinUtils {

	/**
	 * 去掉首尾空白后第一个字的索引字母：汉字取拼音首字母，英文字母转大写（A-Z），
	 * 其他字符原样返回；null 或空串返回 ""
	 */
	public static String getSimpleCharsOfStringByTrim(String str) {
		if (str == null || str.trim().length() == 0) {
			return "";
		}
		char c = str.trim().charAt(0);
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
		if (pinyin != null && pinyin.length > 0) {
			return pinyin[0].substring(0, 1).toUpperCase();
		}
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return String.valueOf(c).toUpperCase();
		}
		return String.valueOf(c);
	}
}
