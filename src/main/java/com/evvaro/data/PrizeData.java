/*
 * Serializable value object for one prize record: mostly string fields with getters and setters,
 * two boolean flags, and a prizeType category whose usual values are the four string constants.
 * Nothing is computed or validated here. Setters store what they are given and getters return it.
 * toString prints every field that has a default value and skips the five that are declared
 * without one.
 */
package com.evvaro.data;

import java.io.Serializable;

public class PrizeData implements Serializable
{
	/**
	 * These five fields have no initializer, so their getters return null until set, unlike the
	 * later string fields, which start as empty strings. None of the five appear in toString.
	 */
	private String dtToday;

	/**
	 * Kept at 1 so that instances serialized earlier still deserialize; changing it makes reading
	 * those old streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	private String sLocationX;
	
	private String sLocationY;
	
	private String imgOneImage;
	
	private String sortKey;
	
	/**
	 * The empty-string defaults from here down let callers concatenate or compare without a null
	 * check on a freshly built object, as long as no setter has been passed null.
	 */
	private String awardID 		= "";		//	规则ID
	
	private String imgThumbImage = "";		//	图片路径
	
	private String sBusinessID 	= "";		//	商家ID
	
	private String sProductName = "";		//	规则名称
	
	private String sType 		= "";		//	规则类型
	
	private String sUserProID 	= "";		//	奖品ID
	
	private String sVerificationCode = "";	//	验证码
	
	private String dtEndDate 	= "";		//	过期时间
	
	private String sMarkedName = "";		//	商家备注
	
	private String sSourceFriendID = "";	//	赠送方ID
	
	private String sFinshProID = "";		//	合成ID
	
	private String dtGetDate = "";
	
	private String timeOut = "";			//	过期时间
	
	/**
	 * Both flags start false on every new object, whichever constructor is used.
	 */
	private boolean composeState = false;	//	是否为合成状态
	
	private boolean del = false;
	
	/**
	 * Can refer to MY before its declaration because MY is a compile-time constant, inlined as
	 * "my", so every object starts in that category unless the one-argument constructor or
	 * setPrizeType replaces it.
	 */
	private String prizeType = MY;			//	我的奖品的类型

	/**
	 * The four category values. Only the field default uses one of them here, and neither the
	 * constructor nor the setter checks that a value is among them.
	 */
	public static final String MY = "my";
	
	public static final String FRAG = "frag";
	
	public static final String Others = "others";
	
	public static final String Friend = "friend";
	
	/**
	 * Leaves prizeType at MY and every other field at its declared default.
	 */
	public PrizeData() { 
		
	}
	
	/**
	 * Stores the category exactly as given, null included, in place of the MY default.
	 */
	public PrizeData(String prizeType) {
		this.prizeType = prizeType;
	}

	public String getDtToday() {
		return dtToday;
	}

	public void setDtToday(String dtToday) {
		this.dtToday = dtToday;
	}

	/**
	 * Static accessor for the constant; it always returns 1.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getsLocationX() {
		return sLocationX;
	}

	public void setsLocationX(String sLocationX) {
		this.sLocationX = sLocationX;
	}

	public String getsLocationY() {
		return sLocationY;
	}

	public void setsLocationY(String sLocationY) {
		this.sLocationY = sLocationY;
	}

	public String getImgOneImage() {
		return imgOneImage;
	}

	public void setImgOneImage(String imgOneImage) {
		this.imgOneImage = imgOneImage;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getAwardID() {
		return awardID;
	}

	public void setAwardID(String awardID) {
		this.awardID = awardID;
	}

	public String getImgThumbImage() {
		return imgThumbImage;
	}

	public void setImgThumbImage(String imgThumbImage) {
		this.imgThumbImage = imgThumbImage;
	}

	public String getsBusinessID() {
		return sBusinessID;
	}

	public void setsBusinessID(String sBusinessID) {
		this.sBusinessID = sBusinessID;
	}

	public String getsProductName() {
		return sProductName;
	}

	public void setsProductName(String sProductName) {
		this.sProductName = sProductName;
	}

	public String getsType() {
		return sType;
	}

	public void setsType(String sType) {
		this.sType = sType;
	}

	public String getsUserProID() {
		return sUserProID;
	}

	public void setsUserProID(String sUserProID) {
		this.sUserProID = sUserProID;
	}

	public String getsVerificationCode() {
		return sVerificationCode;
	}

	public void setsVerificationCode(String sVerificationCode) {
		this.sVerificationCode = sVerificationCode;
	}

	public String getDtEndDate() {
		return dtEndDate;
	}

	public void setDtEndDate(String dtEndDate) {
		this.dtEndDate = dtEndDate;
	}

	public boolean isDel() {
		return del;
	}

	public void setDel(boolean del) {
		this.del = del;
	}

	public String getsMarkedName() {
		return sMarkedName;
	}

	public void setsMarkedName(String sMarkedName) {
		this.sMarkedName = sMarkedName;
	}

	public boolean isComposeState() {
		return composeState;
	}

	public void setComposeState(boolean composeState) {
		this.composeState = composeState;
	}

	public String getsSourceFriendID() {
		return sSourceFriendID;
	}

	public void setsSourceFriendID(String sSourceFriendID) {
		this.sSourceFriendID = sSourceFriendID;
	}

	public String getsFinshProID() {
		return sFinshProID;
	}

	public void setsFinshProID(String sFinshProID) {
		this.sFinshProID = sFinshProID;
	}

	public String getPrizeType() {
		return prizeType;
	}

	/**
	 * Any string is accepted, so a value outside the four constants is kept as is.
	 */
	public void setPrizeType(String prizeType) {
		this.prizeType = prizeType;
	}

	public String getDtGetDate() {
		return dtGetDate;
	}

	public void setDtGetDate(String dtGetDate) {
		this.dtGetDate = dtGetDate;
	}

	public String getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(String timeOut) {
		this.timeOut = timeOut;
	}

	@Override
	public String toString() {
		// Booleans print as true or false, and a string set to null prints as the text null.
		return "PrizeData [awardID=" + awardID + ", imgThumbImage=" + imgThumbImage + ", sBusinessID=" + sBusinessID + ", sProductName=" + sProductName + ", sType="
				+ sType + ", sUserProID=" + sUserProID + ", sVerificationCode=" + sVerificationCode + ", dtEndDate=" + dtEndDate + ", sMarkedName=" + sMarkedName
				+ ", sSourceFriendID=" + sSourceFriendID + ", sFinshProID=" + sFinshProID + ", dtGetDate=" + dtGetDate + ", timeOut=" + timeOut + ", composeState="
				+ composeState + ", del=" + del + ", prizeType=" + prizeType + "]";
	}

	
	
}
