/*
 * Holds one merchant activity as plain strings: a link, an image address, an ID and a title. Every
 * field starts as an empty string rather than null, so readers get "" until a setter runs.
 */
package com.evvaro.data;

//商家活动信息
public class BusActivityData {
	private String url = "";
	private String sActivityImg = "";// 活动图片域名
	private String sActivityID = "";// 活动ID
	private String sActivityTitle = "";// 活动标题

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getsActivityImg() {
		return sActivityImg;
	}

	public void setsActivityImg(String sActivityImg) {
		this.sActivityImg = sActivityImg;
	}

	public String getsActivityID() {
		return sActivityID;
	}

	public void setsActivityID(String sActivityID) {
		this.sActivityID = sActivityID;
	}

	public String getsActivityTitle() {
		return sActivityTitle;
	}

	public void setsActivityTitle(String sActivityTitle) {
		this.sActivityTitle = sActivityTitle;
	}

}
