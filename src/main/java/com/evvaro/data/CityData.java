package com.evvaro.data;

/**
 * 城市列表项
 */
public class CityData {
	private String cityName;
	/** 首字母，用于排序和分组，或 "●" */
	private String sortKey;

	public CityData(String cityName) {
		this.cityName = cityName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

}
