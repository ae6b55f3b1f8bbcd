/*
 * Mutable holder for three strings: a trade, a count and an image URL. All three are null until
 * set, and the count is kept as text.
 */
package com.evvaro.data;

public class PrizeFileData 
{
	//	商家类型
	private String busiTrade;
	
	//	商家数量
	private String count;
	
	//	图片url
	private String imgThumbImage;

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

	public String getImgThumbImage() {
		return imgThumbImage;
	}

	public void setImgThumbImage(String imgThumbImage) {
		this.imgThumbImage = imgThumbImage;
	}
	
	
}
