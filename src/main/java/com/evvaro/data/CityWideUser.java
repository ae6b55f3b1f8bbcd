/*
 * Holds one user shown on the city map, read from and written to JSON by fastjson. Each @JSONField
 * sets the JSON key, which differs from the Java field in capitalisation for three fields; for
 * example the key sNickName fills snickName.
 */
package com.evvaro.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 城市地图上的精灵
 */
public class CityWideUser implements Serializable {

    /**
     * Renaming a Java field leaves its JSON key unchanged, because the annotation, not the field
     * name, sets the key.
     */
    @JSONField(name = "sNickName")
    private String snickName;

    @JSONField(name = "iSex")
    private String isex;

    @JSONField(name = "inviCode")
    private String inviCode;

    @JSONField(name = "sMarkedName")
    private String smarkedName;

    @JSONField(name = "imgAvatar")
    private String imgAvatar;

    public String getSnickName() {
        return snickName;
    }

    public void setSnickName(String snickName) {
        this.snickName = snickName;
    }

    public String getIsex() {
        return isex;
    }

    public void setIsex(String isex) {
        this.isex = isex;
    }

    public String getInviCode() {
        return inviCode;
    }

    public void setInviCode(String inviCode) {
        this.inviCode = inviCode;
    }

    public String getSmarkedName() {
        return smarkedName;
    }

    public void setSmarkedName(String smarkedName) {
        this.smarkedName = smarkedName;
    }

    public String getImgAvatar() {
        return imgAvatar;
    }

    public void setImgAvatar(String imgAvatar) {
        this.imgAvatar = imgAvatar;
    }

}
