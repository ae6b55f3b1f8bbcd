/*
 * Holds one friend together with that friend's list of prizes, for showing each friend's awards.
 * It implements Serializable with a fixed serialVersionUID of 1, so the whole object, prize list
 * included, can be serialized; Java requires the PrizeData items in the list to be serializable
 * for that to succeed.
 */
package com.evvaro.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 负责展示各个朋友的大奖信息
 * 
 */
public class FriendAwardData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String imgAvatar;
	private String sFriendID;
	private String sMarkedName;
	private String sNickName;
	private String sTelephone;
	private String sortKey;
	private String inviCode; // 邀请码
	private String iSex;
	/**
	 * The list is stored as handed to setsAwards and returned as is by getsAwards, so a change
	 * made through either reference shows in both.
	 */
	private ArrayList<PrizeData> sAwards;

	public String getInviCode() {
		return inviCode;
	}

	public void setInviCode(String inviCode) {
		this.inviCode = inviCode;
	}

	public String getiSex() {
		return iSex;
	}

	public void setiSex(String iSex) {
		this.iSex = iSex;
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

	public ArrayList<PrizeData> getsAwards() {
		return sAwards;
	}

	public void setsAwards(ArrayList<PrizeData> sAwards) {
		this.sAwards = sAwards;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	@Override
	public String toString() {
		// Prints every field except inviCode; the award list prints through ArrayList's toString,
		// which calls each PrizeData's own toString.
		return "FriendAwardData [imgAvatar=" + imgAvatar + ", sFriendID="
				+ sFriendID + ", sMarkedName=" + sMarkedName + ", sNickName="
				+ sNickName + ", sTelephone=" + sTelephone + ", sortKey="
				+ sortKey + ", iSex=" + iSex + ", sAwards=" + sAwards + "]";
	}

}
