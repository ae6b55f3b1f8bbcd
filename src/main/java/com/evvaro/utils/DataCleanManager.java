package com.evvaro.utils;

import java.math.BigDecimal;

public class DataCleanManager {

	/**
	 * 字节数格式化为 K、KB、MB、GB、TB
	 */
	public static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return "0K";
		}
		String[] units = { "KB", "MB", "GB", "TB" };
		int i = 0;
		while (kiloByte >= 1024 && i < units.length - 1) {
			kiloByte = kiloByte / 1024;
			i++;
		}
		return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
	}
}
