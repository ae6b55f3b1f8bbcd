/*
 * Keeps the signed-in user's profile, session data and various counters in the app's default
 * SharedPreferences, and checks phone and password input before it is used. AddUserInfo writes a
 * whole profile from a UserData at login. DelUserInfo blanks most of those keys and clears the
 * local database tables at logout. The many get/set pairs each read or replace a single key.
 * Because every method shares the one preference file, a value written under a key string is what
 * any other method reads back under that string, and each getter's default is what a caller sees
 * before any write.
 */
package com.evvaro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.evvaro.data.UserData;
import com.evvaro.db.DataHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static methods and constants. Each method takes a Context only to reach the default
 * preference file, so any Context of the app reaches the same stored data.
 */
public class UserInfo {
	
	/**
	 * 用户信息服务类
	 */
	
	public static final String passwdHint = "密码长度请保持在6~18之间";
	
	//密码校验
	private static final String passwdVerify = "^.{6,18}$";
	
	//手机校验
	private static final String usernameVerify = "^[1][34578]\\d{9}$";
	
	/**
	 * 保存用户信息
	 * @Title: AddUserInfo 
	 * @param:  context
	 * @param:  user
	 * @param:  passwd
	 * @return: void  
	 */
	public static void AddUserInfo(Context context,UserData user,String passwd){
		// Every method in this class uses this same default preference file, so each key string
		// below must match the one its getter reads, character for character.
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		android.content.SharedPreferences.Editor mEditor = sharedPre.edit();
		
		// Sets the signed-in flag that getUser reads. It is saved only together with the other
		// fields, by the single commit at the end of this method.
		mEditor.putBoolean("user", true);
		mEditor.putString("sTelephone", user.getsTelephone());
		// The password is stored exactly as passed in, and getPasswd returns that same string.
		mEditor.putString("passwd", passwd);
		mEditor.putString("sNickName", user.getsNickName());
		mEditor.putString("inviCode", user.getInviCode());//邀请码
		mEditor.putString("iMsgSum", user.getiMsgSum());
		mEditor.putString("iSign", user.getiSign());
		mEditor.putString("iGold", user.getiGold());
		mEditor.putString("imgAvatar", user.getImgAvatar());
		mEditor.putString("iSex", user.getiSex());
		mEditor.putString("accessToken", user.getAccessToken());
		mEditor.putString("sUserID", user.getsUserID());
		// The server value is parsed and multiplied by 60 before it is saved, so "2" is stored as
		// "120". A value that is not a whole number throws NumberFormatException here, and because
		// commit has not run yet, none of this call's edits are saved.
		mEditor.putString("harvestPercent", Integer.parseInt(user.getHarvestPercent())*60+""); 
		mEditor.putString("gameUrl", user.getGameUrl());	
		
		//日期，数量
		String todayString = TimeUtils.getStringDateShort();
		String countString= user.getaCount();
		// aCount must also parse as an int. If it does not, the method throws before commit, with
		// the same effect as for harvestPercent above.
		int activityCount = Integer.parseInt(countString);
		// Reads the previous activity record, which is kept as "date&&count". It is empty if
		// nothing has been saved yet or DelUserInfo has cleared it.
		String dateString = sharedPre.getString("newActivity", "");
		
		if(activityCount > 0 )//活动数量大于0且当天未保存过，则保存当天的日期和个数
		{
			// Splitting an empty string gives a one-element array, so index 0 exists even before
			// the first save. The empty check below also short-circuits that case.
			String[] dateandnum = dateString.split("&&");
			// Only the first positive count seen on a given day is kept. With "D&&3" stored and
			// today equal to D, a new count of 5 is ignored. On any other day the record is
			// replaced with today's date and 5. A count of zero or below never reaches this check.
			if(("".equals(dateString) || !todayString.equals(dateandnum[0])) )
			{
				mEditor.putString("newActivity", todayString+"&&"+activityCount);
			}
		}
		
		// Writes every edit above in one synchronous step. Nothing queued on the editor is stored
		// before this point.
		mEditor.commit();
	}
	
	/**
	 * 删除用户信息
	 * @Title: DelUserInfo 
	 * @param:  context
	 * @return: void  
	 */
	public static void DelUserInfo(Context context){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		android.content.SharedPreferences.Editor mEditor = sharedPre.edit();
		// Clearing the flag makes getUser return false after logout.
		mEditor.putBoolean("user", false);
		mEditor.putString("sTelephone", "");
		mEditor.putString("passwd", "");
		mEditor.putString("sNickName", "");
		mEditor.putString("inviCode", "");
		mEditor.putString("iSign", "");
		// Gold is reset to "000" rather than removed. It parses to the same number as getGold's
		// default of "0", but getGold returns the string "000" itself.
		mEditor.putString("iGold", "000");
		mEditor.putString("imgAvatar", "");
		mEditor.putString("accessToken", "");
		mEditor.putString("sysStartID", "");
		mEditor.putString("iMsgSum", "");
		mEditor.putString("addFriendStartID", "");
		mEditor.putString("friendStartID", "");
		mEditor.putString("openID", "");
		mEditor.putString("fromType", "");
		mEditor.putString("iSex", "");
		// "-1" matches the default in getHarvestPercent, so after logout the value reads as if it
		// had never been set.
		mEditor.putString("harvestPercent", "-1");
		mEditor.putString("aCount", "-1");
		// Emptying the record lets the next AddUserInfo save a count again, even later on the same
		// day.
		mEditor.putString("newActivity", "");
		// Keys not listed above keep their values after this commit, for example sUserID,
		// userJson, pushID, gameUrl, city and the location keys. The database tables are deleted
		// only after the preferences are committed.
		mEditor.commit();
		// 删除数据表
		DataHelper.deleteAllTable();		
	}
	
	/**
	 * 返回用户是否已经登录
	 * @Title: getUser 
	 * @param:  context
	 * @return: boolean  
	 */
	public static boolean getUser(Context context){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns false when the key has never been written, so a fresh install reads as not
		// signed in.
		boolean user = sharedPre.getBoolean("user", false);
		return user;
	}
	
	/**
	 * 设置用户是否已经登录
	 * @Title: setUser 
	 * @param:  context
	 * @param:  user
	 * @return: void  
	 */
	public static void setUser(Context context,boolean user){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		android.content.SharedPreferences.Editor mEditor = sharedPre.edit();
		// Changes only the flag. The stored profile fields stay as they are.
		mEditor.putBoolean("user", user);
		mEditor.commit();
	}
	
	/**
	 * 返回openID，openID为空时返回手机号
	 * @Title: getTelephone 
	 * @param:  context
	 * @return: String  
	 */
	public static String getTelephone(Context context){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		String openID = sharedPre.getString("openID", "");
		// A blank or whitespace-only openID falls back to the stored telephone, so " " returns the
		// phone number. When both keys are absent, the result is "".
		if("".equals(openID.trim())){
			openID = sharedPre.getString("sTelephone", "");
		}
		return openID;
	}
	
	/**
	 * 返回用户ID
	 * @Title: getSuserID 
	 * @param:  context
	 * @return: String  
	 */
	public static String getSuserID(Context context){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		String userID = sharedPre.getString("sUserID", "");
		return userID;
	}
	
	/**
	 * 设置用户ID
	 * @Title: setSuserID 
	 * @param:  context
	 * @param:  userID
	 * @return: void  
	 */
	public static void setSuserID(Context context,String userID){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		android.content.SharedPreferences.Editor mEditor = sharedPre.edit();
		// Overwrites the ID that AddUserInfo saved. DelUserInfo does not clear this key.
		mEditor.putString("sUserID", userID);
		mEditor.commit();		
	}
	
	/**
	 * 返回用户openID
	 * @Title: getOpenID 
	 * @param:  context
	 * @return: String  
	 */
	public static String getOpenID(Context context){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		// Unlike getTelephone, this returns the raw value with no fallback, so it may be "" or
		// whitespace.
		String openID = sharedPre.getString("openID", "");
		return openID;
	}
	
	public static void setTelephone(Context context,String telephone){
		// Changes only sTelephone. getTelephone still returns a non-blank openID in preference to
		// this value.
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		android.content.SharedPreferences.Editor mEditor = sharedPre.edit();
		mEditor.putString("sTelephone", telephone);
		mEditor.commit();
	}
	
	/**
	 * 设置用户详细信息
	 * @Title: setUserJson 
	 * @param:  context
	 * @param:  json
	 * @return: void  
	 */
	public static void setUserJson(Context context,String json){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		android.content.SharedPreferences.Editor mEditor = sharedPre.edit();
		// The JSON text is stored as given, and nothing here parses or checks it. getUserJson
		// returns "" until this has been called.
		mEditor.putString("userJson", json);
		mEditor.commit();
	}
	
	/**
	 * 返回用户详细信息
	 * @Title: getUserJson 
	 * @param:  context
	 * @return: String  
	 */
	public static String getUserJson(Context context){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		String json = sharedPre.getString("userJson", "");
		return json;
	}
	
	/**
	 * 返回用户密码
	 * @Title: getPasswd 
	 * @param:  context
	 * @return: String  
	 */
	public static String getPasswd(Context context){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the string saved by AddUserInfo or setPasswd, or "" after DelUserInfo.
		String passwd = sharedPre.getString("passwd", "");
		return passwd;
	}
	
	/**
	 * 设置用户密码
	 * @Title: setPasswd 
	 * @param:  context
	 * @param:  passwd
	 * @return: void  
	 */
	public static void setPasswd(Context context,String passwd){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		android.content.SharedPreferences.Editor mEditor = sharedPre.edit();
		mEditor.putString("passwd", passwd);
		mEditor.commit();
	}
	
	/**
	 * 返回昵称
	 * @Title: getNickName 
	 * @param:  context
	 * @return: String  
	 */
	public static String getNickName(Context context){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		String nickName = sharedPre.getString("sNickName", "");
		return nickName;
	}
	
	/**
	 * 设置昵称
	 * @Title: setNickName 
	 * @param:  context
	 * @param:  name
	 * @return: void  
	 */
	public static void setNickName(Context context,String name){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		android.content.SharedPreferences.Editor mEditor = sharedPre.edit();
		mEditor.putString("sNickName", name);
		mEditor.commit();
	}
	
	/**
	 * 获取accessToken
	 * @Title: getAccessToken 
	 * @param:  context
	 * @return: String  
	 */
	public static String getAccessToken(Context context){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns "" when the token was never saved or after DelUserInfo has blanked it.
		String accessToken = sharedPre.getString("accessToken", "");
		return accessToken;
	}
	
	/**
	 * 设置accessToken
	 * @Title: setAccessToken 
	 * @param:  context
	 * @param:  accessToken
	 * @return: void  
	 */
	public static void setAccessToken(Context context,String accessToken){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		android.content.SharedPreferences.Editor mEditor = sharedPre.edit();
		mEditor.putString("accessToken", accessToken);
		mEditor.commit();
	}
	
	/**
	 * 获取头像地址
	 * @Title: getImgAvatar 
	 * @param:  context
	 * @return: String  
	 */
	public static String getImgAvatar(Context context){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		String imgAvatar = sharedPre.getString("imgAvatar", "");
		return imgAvatar;
	}
	
	/**
	 * 设置头像地址
	 * @Title: setImgAvata 
	 * @param:  context
	 * @param:  imgAvata
	 * @return: void  
	 */
	public static void setImgAvata(Context context,String imgAvata){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		android.content.SharedPreferences.Editor mEditor = sharedPre.edit();
		mEditor.putString("imgAvatar", imgAvata);
		mEditor.commit();
	}
	
	/**
	 * 返回金币数目
	 * @Title: getGold 
	 * @param:  context
	 * @return: String  
	 */
	public static String getGold(Context context){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		// The default "0" applies only when the key has never been written. After DelUserInfo, the
		// stored "000" is returned instead.
		String gold = sharedPre.getString("iGold", "0");
		return gold;
	}
	
	/**
	 * 设置金币数目
	 * @Title: setGold 
	 * @param:  context
	 * @param:  gold
	 * @return: void  
	 */
	public static void setGold(Context context,String gold){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		android.content.SharedPreferences.Editor mEditor = sharedPre.edit();
		// Gold is kept as text, and this method performs no numeric check on it.
		mEditor.putString("iGold", gold);
		mEditor.commit();
	}
	
	/**
	 * 返回当前签到状态
	 * @Title: getiSign 
	 * @param:  context
	 * @return: String  
	 */
	public static String getiSign(Context context){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to "1" when unset, while DelUserInfo stores "", so these two states return
		// different strings.
		String iSign = sharedPre.getString("iSign", "1");
		return iSign;
	}
	
	/**
	 * 设置签到状态
	 * @Title: setiSign 
	 * @param:  context
	 * @param:  num
	 * @return: void  
	 */
	public static void setiSign(Context context,String num){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		android.content.SharedPreferences.Editor mEditor = sharedPre.edit();
		mEditor.putString("iSign", num);
		mEditor.commit();
	}
	
	public static String getCity(Context context){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		String city = sharedPre.getString("city", "");
		return city;
	}
	
	public static String getLocationX(Context context){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		String locationX = sharedPre.getString("locationX", "");
		return locationX;
	}
	
	public static String getLocationY(Context context){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		String locationY = sharedPre.getString("locationY", "");
		return locationY;
	}
	
	public static void setCity(Context context,String city){
		// Null or blank input returns without writing, so an empty value such as "  " never
		// replaces the last saved city.
		if(city==null||city.trim().equals("")){
			return;
		}
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		android.content.SharedPreferences.Editor mEditor = sharedPre.edit();
		mEditor.putString("city", city);
		mEditor.commit();
	}
	
	public static void setLocationX(Context context,String locationX){
		// Same guard as setCity: a null or blank coordinate leaves the previously saved one in
		// place.
		if(locationX==null||locationX.trim().equals("")){
			return;
		}
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		android.content.SharedPreferences.Editor mEditor = sharedPre.edit();
		mEditor.putString("locationX", locationX);
		mEditor.commit();
	}
	
	public static void setLocationY(Context context,String locationY){
		// Same guard as setCity: a null or blank coordinate leaves the previously saved one in
		// place.
		if(locationY==null||locationY.trim().equals("")){
			return;
		}
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		android.content.SharedPreferences.Editor mEditor = sharedPre.edit();
		mEditor.putString("locationY", locationY);
		mEditor.commit();
	}
	
	/**
	 * 获取好友聊天记录请求ID
	 * @Title: getFriendStartID 
	 * @param:  context
	 * @return: String  
	 */
	public static String getFriendStartID(Context context){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		// Starts as "" and is reset to "" by DelUserInfo.
		String friendStartID = sharedPre.getString("friendStartID", "");
		return friendStartID;
	}
	
	/**
	 * 设置好友聊天记录请求ID
	 * @Title: setFriendStartID 
	 * @param:  context
	 * @param:  friendStartID
	 * @return: void  
	 */
	public static void setFriendStartID(Context context,String friendStartID){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		android.content.SharedPreferences.Editor mEditor = sharedPre.edit();
		mEditor.putString("friendStartID", friendStartID);
		mEditor.commit();
	}
	
	/**
	 * 获取好友申请记录请求ID
	 * @Title: getAddFriendStartID 
	 * @param:  context
	 * @return: String  
	 */
	public static String getAddFriendStartID(Context context){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		String addFriendStartID = sharedPre.getString("addFriendStartID", "");
		return addFriendStartID;
	}
	
	/**
	 * 设置好友申请记录请求ID
	 * @Title: setAddFriendStartID 
	 * @param:  context
	 * @param:  addFriendStartID
	 * @return: void  
	 */
	public static void setAddFriendStartID(Context context,String addFriendStartID){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		android.content.SharedPreferences.Editor mEditor = sharedPre.edit();
		mEditor.putString("addFriendStartID", addFriendStartID);
		mEditor.commit();
	}
	
	/**
	 * 获取通知消息记录请求ID
	 * @Title: getSysStartID 
	 * @param:  context
	 * @return: String  
	 */
	public static String getSysStartID(Context context){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		String sysStartID = sharedPre.getString("sysStartID", "");
		return sysStartID;
	}
	
	/**
	 * 设置通知消息记录请求ID
	 * @Title: setSysStartID 
	 * @param:  context
	 * @param:  sysStartID
	 * @return: void  
	 */
	public static void setSysStartID(Context context,String sysStartID){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		android.content.SharedPreferences.Editor mEditor = sharedPre.edit();
		mEditor.putString("sysStartID", sysStartID);
		mEditor.commit();
	}
	
	/**
	 * 是否显示小红点
	 * @Title: getMsgToast 
	 * @param:  context
	 * @return: boolean  
	 */
	public static boolean getMsgToast(Context context){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the flag last computed by setMsgToast, or false if it has never been computed.
		boolean msgToast = sharedPre.getBoolean("msgToast", false);
		return msgToast;
	}
	
	/**
	 * 设置是否显示小红点
	 * @Title: setMsgToast 
	 * @param:  context
	 * @return: void  
	 */
	public static void setMsgToast(Context context){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		// These three keys are read but not written by this class. activityCount is read as an
		// int, unlike the newActivity string that AddUserInfo keeps.
		boolean sysMsgToast = sharedPre.getBoolean("sysMsgToast", false);
		int activityCount = sharedPre.getInt("activityCount", 0);
		boolean afMsgToast = sharedPre.getBoolean("afMsgToast", false);
		android.content.SharedPreferences.Editor mEditor = sharedPre.edit();
		// The dot is turned on when any source has something. With both flags false and
		// activityCount at 2, the result is true. Only when all three are empty or zero is it
		// false.
		if(sysMsgToast || afMsgToast || activityCount>0){
			mEditor.putBoolean("msgToast", true);
		}else{
			mEditor.putBoolean("msgToast", false);
		}
		mEditor.commit();
	}
	
	/**
	 * 获取推送通道id
	 * @Title: getPushID 
	 * @param:  context
	 * @return: String  
	 */
	public static String getPushID(Context context){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		String pushID = sharedPre.getString("pushID", "");
		return pushID;
	}
	
	/**
	 * 设置推送通道id
	 * @Title: setPushID 
	 * @param:  context
	 * @param:  pushID
	 * @return: void  
	 */
	public static void setPushID(Context context,String pushID){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		android.content.SharedPreferences.Editor mEditor = sharedPre.edit();
		// DelUserInfo does not clear this key, so the value persists across logouts.
		mEditor.putString("pushID", pushID);
		mEditor.commit();
	}
	/**
	 * 获取未读信息数
	 * @Title: getiMsgSum
	 * @param:  context
	 * @return: int
	 */
	public static int getiMsgSum(Context context){
		// Starts at 0 so that a parse failure yields 0.
		int i = 0;
		try {
			SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
			// After DelUserInfo the key holds "", which fails to parse and is reported as 0. Any
			// other non-numeric text is also reported as 0.
			String sum = sharedPre.getString("iMsgSum", "0");
			//获取未读数
			i = Integer.parseInt(sum);
		} catch (NumberFormatException e) {
			i = 0;
		}
		
		return i;
	}
	
	/**
	 * 设置未读信息数
	 * @Title: setiMsgSum
	 * @param:  context
	 * @param:  sum
	 * @return: void  
	 */
	public static void setiMsgSum(Context context,int sum){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		android.content.SharedPreferences.Editor mEditor = sharedPre.edit();
		// Stored as text, so 7 becomes "7". AddUserInfo and DelUserInfo also write this key as a
		// string, and the getter parses it back.
		mEditor.putString("iMsgSum", sum+"");
		mEditor.commit();
	}
	
	/**
	 * 获取登录来源类型
	 * @Title: getFromType 
	 * @param:  context
	 * @return: String  
	 */
	public static String getFromType(Context context){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		// This class has no setter for this key. DelUserInfo resets it to "".
		String fromType = sharedPre.getString("fromType", "");
		return fromType;
	}
	
	/**
	 * 获取用户性别
	 * @Title: getISex 
	 * @param:  context
	 * @return: String  
	 */
	public static String getISex(Context context){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		String iSex = sharedPre.getString("iSex", "");
		return iSex;
	}
	
	/**
	 * 保存用户性别
	 * @Title: setISex 
	 * @param:  context
	 * @param:  sex
	 * @return: void  
	 */
	public static void setISex(Context context,String sex){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		android.content.SharedPreferences.Editor mEditor = sharedPre.edit();
		mEditor.putString("iSex", sex);
		mEditor.commit();
	}
	
	public static String getInviCode(Context context){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		// Written by AddUserInfo from UserData and cleared by DelUserInfo. There is no separate
		// setter.
		String inviCode = sharedPre.getString("inviCode", "");
		return inviCode;
	}
	
	public static String getGameUrl(Context context){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		// Not cleared at logout, so it keeps the last value saved by AddUserInfo or setGameUrl.
		String gameUrl = sharedPre.getString("gameUrl", "");
		return gameUrl;
	}
	
	public static void setGameUrl(Context context,String gameUrl){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		android.content.SharedPreferences.Editor mEditor = sharedPre.edit();
		mEditor.putString("gameUrl", gameUrl);
		mEditor.commit();
	}
	
	/**
	 * 获取是否收过五星好评
	 * @Title: getHarvestPercent 
	 * @param:  context
	 * @return: int  
	 */
	public static int getHarvestPercent(Context context){
		int i = -1;//默认不为0，收过五星好评后变成0
		try {
			SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
			// Possible results are -1 when the key is unset, unparsable, or reset by DelUserInfo;
			// 0 after setHarvestPercent; and otherwise the server number times 60 as stored by
			// AddUserInfo, e.g. 120 for "2".
			String sum = sharedPre.getString("harvestPercent", "-1");
			i = Integer.parseInt(sum);
		} catch (NumberFormatException e) {
			i = -1;
		}
		return i;
	}
	
	/**
	 * 设置五星好评，写0就不会在显示
	 * @Title: setHarvestPercent 
	 * @param:  context
	 * @return: void  
	 */
	public static void setHarvestPercent(Context context){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		android.content.SharedPreferences.Editor mEditor = sharedPre.edit();
		// Writes "0" whatever the current value is. A later AddUserInfo overwrites it with the
		// server value times 60.
		mEditor.putString("harvestPercent", "0");
		mEditor.commit();
	}
	
	/**
	 * 校验密码
	 * @Title: VerifyPasswd 
	 * @param:  context
	 * @param:  passwd
	 * @return: boolean  
	 */
	public static boolean VerifyPasswd(Context context,String passwd){
		//校验密码
		Pattern p_passwd = Pattern.compile(passwdVerify);
		// The pattern is compiled on every call. ".{6,18}" counts characters, so "abc" (3
		// characters) fails, "abcdef" (6) passes, and a 19-character entry fails. A line break
		// does not match ".".
		Matcher m_passwd = p_passwd.matcher(passwd);
		// The empty check runs before the length match, so an empty entry gets its own message
		// instead of the length hint.
		if(passwd.equals("")){
			Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}else if(!m_passwd.matches()){
			// Shows passwdHint, the same text that callers can display in advance.
			Toast.makeText(context, passwdHint, Toast.LENGTH_SHORT).show();
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 校验手机号
	 * @Title: VerifyPhone 
	 * @param:  context
	 * @param:  phone
	 * @return: boolean  
	 */
	public static boolean VerifyPhone(Context context,String phone){
		//校验手机号是否正确
		Pattern p_phone = Pattern.compile(usernameVerify);
		// The pattern requires exactly 11 digits, the first being 1 and the second one of 3, 4, 5,
		// 7 or 8. "13812345678" passes, "12812345678" fails on its second digit, and spaces or a
		// country prefix also fail.
		Matcher m_phone =  p_phone.matcher(phone);
		// Empty input gets its own message before the format check runs.
		if(phone.equals("")){
			Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}else if(!m_phone.matches()){
			Toast.makeText(context, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
			return false;
		}else{
			// Returns true with no message. Each false return first shows one short toast on the
			// given context.
			return true;
		}
	}
}
