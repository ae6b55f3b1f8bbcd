/*
 * Orders SubbranchData by distance from the reference point given to the constructor, nearest
 * first. Each comparison computes MathUtils.GetShortDistance for both entries.
 */
package com.evvaro.activity;

import com.evvaro.data.SubbranchData;
import com.evvaro.utils.MathUtils;

import java.util.Comparator;

/**
 * 
 * (subbranch按距离排序)
 */
class ComparatorSubbran implements Comparator<SubbranchData> {
	private Double fLocation_X = 0.0;
	private Double fLocation_Y = 0.0;

	public ComparatorSubbran(double fLocation_X, double fLocation_Y) {
		this.fLocation_X = fLocation_X;
		this.fLocation_Y = fLocation_Y;
	}

	@Override
	public int compare(SubbranchData s1, SubbranchData s2) {
		// Coordinates are parsed from strings on every comparison; a non-numeric value makes
		// Double.parseDouble throw NumberFormatException.
		Double distance1 = MathUtils.GetShortDistance(
				Double.parseDouble(s1.getfLocation_X()),
				Double.parseDouble(s1.getfLocation_Y()), 
				fLocation_X, fLocation_Y);

		Double distance2 = MathUtils.GetShortDistance(
				Double.parseDouble(s2.getfLocation_X()),
				Double.parseDouble(s2.getfLocation_Y()), 
				fLocation_X, fLocation_Y);

		return distance1.compareTo(distance2);
	}
}
