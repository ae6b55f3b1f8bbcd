/*
 * Holds one friend's avatar, ID, marked name, nickname, telephone and sort key as strings. These
 * are the same fields FriendAwardData has, without prizes, sex or invitation code. Fields start
 * empty, so an object made with the no-argument constructor returns "" rather than null.
 */
package com.evvaro.data;

public class GiveFriendOnlyData {
	private String imgAvatar = "";
	private String sFriendID = "";
	private String sMarkedName = "";
	private String sNickName = "";
	private String sTelephone = "";
	private String sortKey = "";

	public GiveFriendOnlyData() {
	}

	/**
	 * Sets all six fields at once in parameter order; a null passed in replaces the empty default.
	 */
	public GiveFriendOnlyData(String imgAvatar, String sFriendID,
			String sMarkedName, String sNickName, String sTelephone,
			String sortKey) {
		this.imgAvatar = imgAvatar;
		this.sFriendID = sFriendID;
		this.sMarkedName = sMarkedName;
		this.sNickName = sNickName;
		this.sTelephone = sTelephone;
		this.sortKey = sortKey;

	}

	public String getImgAvatar() {
		return imgAvatar;
	}

	public void setImgAvatar(String imgAvatar) {
		this.imgAvatar = imgAvatar;
	}

	public String getsFriendID() {
		return sFriendID;
	}

	public void setsFriendID(String sFriendID) {
		this.sFriendID = sFriendID;
	}

	public String getsMarkedName() {
		return sMarkedName;
	}

	public void setsMarkedName(String sMarkedName) {
		this.sMarkedName = sMarkedName;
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

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

}
