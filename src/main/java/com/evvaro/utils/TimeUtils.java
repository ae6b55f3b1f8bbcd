package com.evvaro.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {

	/** 今天，yyyy-MM-dd */
	public static String getStringDateShort() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * 两个 yyyy-MM-dd 日期相差的天数 date1 - date2，无法解析时为 0
	 */
	public static long getDays(String date1, String date2) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return (format.parse(date1).getTime() - format.parse(date2).getTime()) / (24 * 60 * 60 * 1000L);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * yyyy-MM-dd HH:mm:ss 转为距现在的时间，如 "刚刚"、"3分钟前"、"2小时前"、"5天前"，
	 * 30 天以上为日期；无法解析时原样返回
	 */
	public static String getStandardDate(String dateTime) {
		try {
			long then = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime).getTime();
			long minutes = (System.currentTimeMillis() - then) / (60 * 1000L);
			if (minutes < 1) {
				return "刚刚";
			} else if (minutes < 60) {
				return minutes + "分钟前";
			} else if (minutes < 24 * 60) {
				return minutes / 60 + "小时前";
			} else if (minutes < 30 * 24 * 60) {
				return minutes / (24 * 60) + "天前";
			}
			return dateTime.substring(0, 10);
		} catch (ParseException e) {
			return dateTime;
		}
	}
}
