/*
 * Plain mutable holder of seven string fields with a getter and a setter for each. Nothing is
 * validated, and every field stays null until its setter is called.
 */
package com.evvaro.data;

public class ShakeData 
{
	private String sShowTitle;
	
	private String sType;
	
	private String tContent;
	
	/**
	 * Independent of the other fields. No method here derives one field from another or keeps them
	 * consistent.
	 */
	private String shareKey;
	
	private String sBusinessID;
	
	private String sUserProID;
	
	//	商家名称
	private String sBusinessName;

	public String getsShowTitle() {
		return sShowTitle;
	}

	public void setsShowTitle(String sShowTitle) {
		this.sShowTitle = sShowTitle;
	}

	public String getsType() {
		return sType;
	}

	public void setsType(String sType) {
		this.sType = sType;
	}

	public String gettContent() {
		return tContent;
	}

	public void settContent(String tContent) {
		this.tContent = tContent;
	}

	public String getShareKey() {
		return shareKey;
	}

	public void setShareKey(String shareKey) {
		this.shareKey = shareKey;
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

	public String getsBusinessName() {
		return sBusinessName;
	}

	public void setsBusinessName(String sBusinessName) {
		this.sBusinessName = sBusinessName;
	}
	
}
