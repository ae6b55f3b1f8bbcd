/*
 * Holds one city-wide prize as plain string fields: who holds it, where it sits on the map, when
 * it was made, its reward, and the product and merchant it belongs to. It implements Serializable
 * so a prize can be passed whole as a serialized object, and since no field is transient all
 * thirteen are written. It declares no serialVersionUID, so the JVM derives one from the class
 * shape and adding or renaming a field changes it. Every field starts as null until its setter
 * runs.
 */
package com.evvaro.data;

import java.io.Serializable;

/**
 * 我的城市大奖
 * 
 */
public class CityWidePrize implements Serializable {

    // 我的大奖ID标识
    private String awardID;
    // 区域大奖位置 X坐标
    private String slocation_X;
    // 区域大奖位置 Y坐标
    private String slocation_Y;
    // 我的大奖创建的系统时间
    private String currentTime;
    // 我的大奖创建的时间
    private String dtOperateDate;
    // 区域大奖精灵
    private String igold;
    // 用户头像
    private String imgAvatar;
    // 商品图片
    private String imgOneImage;
    // 商家ID
    private String sbusinessID;
    // 用户昵称
    private String snickName;
    // 商品ID
    private String sproductID;
    // 商品的名字
    private String sproductName;
    // 用户ID
    private String suserID;

    public String getAwardID() {
        return awardID;
    }

    public void setAwardID(String awardID) {
        this.awardID = awardID;
    }

    /**
     * The X coordinate is held as text, like Y below, so it must be parsed before any map math.
     */
    public String getSlocation_X() {
        return slocation_X;
    }

    public void setSlocation_X(String slocation_X) {
        this.slocation_X = slocation_X;
    }

    public String getSlocation_Y() {
        return slocation_Y;
    }

    public void setSlocation_Y(String slocation_Y) {
        this.slocation_Y = slocation_Y;
    }

    /**
     * The system time and the creation time are both kept as raw strings; no format is checked
     * here.
     */
    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public String getDtOperateDate() {
        return dtOperateDate;
    }

    public void setDtOperateDate(String dtOperateDate) {
        this.dtOperateDate = dtOperateDate;
    }

    /**
     * The reward amount is a string as well and is not checked for being a number.
     */
    public String getIgold() {
        return igold;
    }

    public void setIgold(String igold) {
        this.igold = igold;
    }

    public String getImgAvatar() {
        return imgAvatar;
    }

    public void setImgAvatar(String imgAvatar) {
        this.imgAvatar = imgAvatar;
    }

    public String getImgOneImage() {
        return imgOneImage;
    }

    public void setImgOneImage(String imgOneImage) {
        this.imgOneImage = imgOneImage;
    }

    public String getSbusinessID() {
        return sbusinessID;
    }

    public void setSbusinessID(String sbusinessID) {
        this.sbusinessID = sbusinessID;
    }

    public String getSnickName() {
        return snickName;
    }

    public void setSnickName(String snickName) {
        this.snickName = snickName;
    }

    public String getSproductID() {
        return sproductID;
    }

    public void setSproductID(String sproductID) {
        this.sproductID = sproductID;
    }

    public String getSproductName() {
        return sproductName;
    }

    public void setSproductName(String sproductName) {
        this.sproductName = sproductName;
    }

    public String getSuserID() {
        return suserID;
    }

    public void setSuserID(String suserID) {
        this.suserID = suserID;
    }

}
