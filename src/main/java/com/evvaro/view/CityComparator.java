/*
 * Orders cities by sort key: keys equal to the marker string come first, and the others follow
 * String.compareTo order.
 */
package com.evvaro.view;

import com.evvaro.data.CityData;

import java.util.Comparator;

public class CityComparator implements Comparator<CityData> {
	@Override
	public int compare(CityData c1, CityData c2) {
		String str1 = c1.getSortKey();
		String str2 = c2.getSortKey();
		return str2.equals("\u25cf")?(str1.equals("\u25cf")?0:1):str1.equals("\u25cf")?-1:str1.compareTo(str2);
	}
}
