/*
 * Holds one message: its ID, sender, text, avatar, type, time, merchant and item IDs, and a flag.
 * It is Serializable, and every field starts as an empty string except sFlag, which starts as "y".
 */
package com.evvaro.data;

import java.io.Serializable;

public class MessageData implements Serializable {

	/**
	 * Keeping the ID fixed at 1 lets saved messages still deserialize after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	private String msgID = "";

	private String sFromUserID = "";

	private String sMsgText = "";

	private String imgAvatar = "";

	private String sType = "";

	private String dtOperateDate = "";

	private String sBusinessID = "";

	private String sUserProID = "";

	/**
	 * Any string can be stored through setsFlag; the class does not limit the flag to "y".
	 */
	private String sFlag = "y";

	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public String getsFromUserID() {
		return sFromUserID;
	}

	public void setsFromUserID(String sFromUserID) {
		this.sFromUserID = sFromUserID;
	}

	public String getsMsgText() {
		return sMsgText;
	}

	public void setsMsgText(String sMsgText) {
		this.sMsgText = sMsgText;
	}

	public String getImgAvatar() {
		return imgAvatar;
	}

	public void setImgAvatar(String imgAvatar) {
		this.imgAvatar = imgAvatar;
	}

	public String getsType() {
		return sType;
	}

	public void setsType(String sType) {
		this.sType = sType;
	}

	public String getDtOperateDate() {
		return dtOperateDate;
	}

	public void setDtOperateDate(String dtOperateDate) {
		this.dtOperateDate = dtOperateDate;
	}

	public String getsBusinessID() {
		return sBusinessID;
	}

	public void setsBusinessID(String sBusinessID) {
		this.sBusinessID = sBusinessID;
	}

	public String getsUserProID() {
		return sUserProID;
	}

	public void setsUserProID(String sUserProID) {
		this.sUserProID = sUserProID;
	}

	public String getsFlag() {
		return sFlag;
	}

	public void setsFlag(String sFlag) {
		this.sFlag = sFlag;
	}

}
