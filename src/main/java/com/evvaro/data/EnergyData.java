/*
 * Adds a friend ID and the friend's nickname, avatar and sex to the fields inherited from
 * ShakeData. All four are strings that start as null, and nothing here checks or combines them.
 */
package com.evvaro.data;

// 激活一个精灵
public class EnergyData extends ShakeData {
    private String sNickName;
    private String imgAvatar;
    private String iSex;

    private String friendID;

    public String getFriendID() {
        return friendID;
    }

    public void setFriendID(String friendID) {
        this.friendID = friendID;
    }

    public String getsNickName() {
        return sNickName;
    }

    public void setsNickName(String sNickName) {
        this.sNickName = sNickName;
    }

    public String getImgAvatar() {
        return imgAvatar;
    }

    public void setImgAvatar(String imgAvatar) {
        this.imgAvatar = imgAvatar;
    }

    public String getiSex() {
        return iSex;
    }

    public void setiSex(String iSex) {
        this.iSex = iSex;
    }

}
