/*
 * Holds one business trade entry with its count and a maximum ID, all kept as strings that stay
 * null until set.
 */
package com.evvaro.data;

public class BusinessTypeData {
	private String busiTrade;
	private String count;
	private String maxID;

	public String getBusiTrade() {
		return busiTrade;
	}

	public void setBusiTrade(String busiTrade) {
		this.busiTrade = busiTrade;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getMaxID() {
		return maxID;
	}

	public void setMaxID(String maxID) {
		this.maxID = maxID;
	}

}
