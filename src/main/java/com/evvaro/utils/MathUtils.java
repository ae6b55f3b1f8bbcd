package com.evvaro.utils;

public class MathUtils {
	private static final double EARTH_RADIUS = 6371000;// 米

	/**
	 * 两点间近距离（平面近似），单位米。x 为经度，y 为纬度，单位度
	 */
	public static double GetShortDistance(double x1, double y1, double x2, double y2) {
		double dx = Math.toRadians(x2 - x1) * EARTH_RADIUS * Math.cos(Math.toRadians((y1 + y2) / 2));
		double dy = Math.toRadians(y2 - y1) * EARTH_RADIUS;
		return Math.sqrt(dx * dx + dy * dy);
	}
}
