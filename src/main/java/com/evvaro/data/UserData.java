/*
 * Mutable holder for a user's account data, with a getter and a setter for each field. Every field
 * is a String, so any numeric parsing is left to callers. All fields start null, and no method
 * checks or links one field to another.
 */
package com.evvaro.data;

public class UserData
{
	/**
	 * Stored as a plain string with no expiry handling here. Whatever the caller sets is returned
	 * unchanged.
	 */
	private String accessToken;
	
	private String sNickName;
	
	private String sTelephone;
	
	private String imgAvatar;
	
	private String aCount;
	
	private String iSex;
	
	private String iMsgSum;
	
	// 邀请码
	private String inviCode;
	
	// 签名
	private String iSign;
	
	// 礼券
	private String iGold;
	
	// 采集比例
	private String harvestPercent;
	
	private String sUserID;
	
	/**
	 * Kept separately from the parsed fields, so setting it does not update them, and changing a
	 * field does not update it.
	 */
	private String jsonString;
	
	private String gameUrl;
	
	public String getGameUrl() {
		return gameUrl;
	}

	public void setGameUrl(String gameUrl) {
		this.gameUrl = gameUrl;
	}

	public String getJsonString() {
		return jsonString;
	}

	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}

	public String getsUserID() {
		return sUserID;
	}

	public void setsUserID(String sUserID) {
		this.sUserID = sUserID;
	}

	public String getHarvestPercent() {
		return harvestPercent;
	}

	public void setHarvestPercent(String harvestPercent) {
		this.harvestPercent = harvestPercent;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * The value is returned as stored text; callers that treat it as a number must parse it and
	 * handle null.
	 */
	public String getiGold() {
		return iGold;
	}

	public void setiGold(String iGold) {
		this.iGold = iGold;
	}

	public String getiSign() {
		return iSign;
	}

	public void setiSign(String iSign) {
		this.iSign = iSign;
	}

	public String getInviCode() {
		return inviCode;
	}

	public void setInviCode(String inviCode) {
		this.inviCode = inviCode;
	}

	public String getsNickName() {
		return sNickName;
	}

	public void setsNickName(String sNickName) {
		this.sNickName = sNickName;
	}

	public String getsTelephone() {
		return sTelephone;
	}

	public void setsTelephone(String sTelephone) {
		this.sTelephone = sTelephone;
	}

	public String getImgAvatar() {
		return imgAvatar;
	}

	public void setImgAvatar(String imgAvatar) {
		this.imgAvatar = imgAvatar;
	}

	public String getiMsgSum() {
		return iMsgSum;
	}

	public void setiMsgSum(String iMsgSum) {
		this.iMsgSum = iMsgSum;
	}

	public String getiSex() {
		return iSex;
	}

	public void setiSex(String iSex) {
		this.iSex = iSex;
	}

	public String getaCount() {
		return aCount;
	}

	public void setaCount(String aCount) {
		this.aCount = aCount;
	}
}
