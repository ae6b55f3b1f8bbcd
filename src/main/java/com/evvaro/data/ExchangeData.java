/*
 * Holds one gift record that is either waiting to be returned or already returned, with its end
 * date, operation time, thumbnail, merchant, product name, holder ID and consumption code. Every
 * value is a string that starts as null, and the getters are grouped ahead of the setters.
 */
package com.evvaro.data;

// 待返还礼物和已返还礼物
public class ExchangeData {
	// 有效日期结束时间
	private String dtEndDate;
	// 操作时间
	private String dtOperateDate;
	// 缩略图
	private String imgThumbImage;
	// 商家id
	private String sBusinessID;
	// 商品名字
	private String sProductName;
	// 1.待返还 2 已返还
	private String sType;
	// 精灵信息id
	private String sUserProID;
	// 消费码的id
	private String sVerificationCode;

	public String getDtEndDate() {
		return dtEndDate;
	}

	public String getImgThumbImage() {
		return imgThumbImage;
	}

	public String getsBusinessID() {
		return sBusinessID;
	}

	public String getsProductName() {
		return sProductName;
	}

	/**
	 * The type comes back as text, so the two states are the strings "1" and "2", not int values.
	 */
	public String getsType() {
		return sType;
	}

	public String getsUserProID() {
		return sUserProID;
	}

	public String getsVerificationCode() {
		return sVerificationCode;
	}

	public String getDtOperateDate() {
		return dtOperateDate;
	}

	public void setDtEndDate(String dtEndDate) {
		this.dtEndDate = dtEndDate;
	}

	public void setImgThumbImage(String imgThumbImage) {
		this.imgThumbImage = imgThumbImage;
	}

	public void setsBusinessID(String sBusinessID) {
		this.sBusinessID = sBusinessID;
	}

	public void setsProductName(String sProductName) {
		this.sProductName = sProductName;
	}

	public void setsType(String sType) {
		this.sType = sType;
	}

	public void setsUserProID(String sUserProID) {
		this.sUserProID = sUserProID;
	}

	public void setsVerificationCode(String sVerificationCode) {
		this.sVerificationCode = sVerificationCode;
	}

	public void setDtOperateDate(String dtOperateDate) {
		this.dtOperateDate = dtOperateDate;
	}
}
