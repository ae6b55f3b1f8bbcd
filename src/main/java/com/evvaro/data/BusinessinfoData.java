/*
 * Holds a merchant's name, address, phone, ID and product count, all as strings. Each field starts
 * as an empty string, so getters return "" rather than null before any setter runs.
 */
package com.evvaro.data;

//商家的信息
public class BusinessinfoData {
	private String businessName = "";// 商家的名字
	private String businessAdd = "";// 商家的地址
	private String businessPhone = "";// 商家电话号码
	private String sBusinessID = "";// 商家ID
	/**
	 * The count is stored as text, so callers must parse it before doing arithmetic.
	 */
	private String iProSum = "";// 商品精灵数量

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getBusinessAdd() {
		return businessAdd;
	}

	public void setBusinessAdd(String businessAdd) {
		this.businessAdd = businessAdd;
	}

	public String getBusinessPhone() {
		return businessPhone;
	}

	public void setBusinessPhone(String businessPhone) {
		this.businessPhone = businessPhone;
	}

	public String getsBusinessID() {
		return sBusinessID;
	}

	public void setsBusinessID(String sBusinessID) {
		this.sBusinessID = sBusinessID;
	}

	public String getiProSum() {
		return iProSum;
	}

	public void setiProSum(String iProSum) {
		this.iProSum = iProSum;
	}

}
