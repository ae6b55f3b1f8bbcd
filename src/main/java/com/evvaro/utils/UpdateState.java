/*
 * Reads and writes five boolean flags in the default SharedPreferences, each under its own fixed
 * key. Each getter wraps the read in a try block and returns false on any exception or when the
 * key has never been written. Each setter writes its key and commits, with no exception handling.
 */
package com.evvaro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class UpdateState {
	
	public static boolean getMyStorageState(Context mContext){
		boolean myStorageState = false;
		try{
			SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(mContext);
			// The key my_storage_state must stay identical in setMyStorageState, or the getter
			// will always return the default false.
			myStorageState = sharedPre.getBoolean("my_storage_state", false);
		}catch(Exception e){}
		return myStorageState;
	}
	
	public static void setMyStorageState(Context mContext, boolean myStorageState){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(mContext);
		Editor mEditor = sharedPre.edit();
		mEditor.putBoolean("my_storage_state", myStorageState);
		// commit writes to storage before returning. Its boolean result is not checked.
		mEditor.commit();
	}
	
	public static boolean getFragStorageState(Context mContext){
		boolean fragStorageState = false;
		try{
			SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(mContext);
			// The key frag_storage_state is shared with setFragStorageState.
			fragStorageState = sharedPre.getBoolean("frag_storage_state", false);
		}catch(Exception e){}
		return fragStorageState;
	}
	
	public static void setFragStorageState(Context mContext, boolean fragStorageState){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(mContext);
		Editor mEditor = sharedPre.edit();
		mEditor.putBoolean("frag_storage_state", fragStorageState);
		mEditor.commit();
	}
	
	public static boolean getFriendStorageState(Context mContext){
		boolean friendStorageState = false;
		try{
			SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(mContext);
			// The key friend_storage_state is shared with setFriendStorageState.
			friendStorageState = sharedPre.getBoolean("friend_storage_state", false);
		}catch(Exception e){}
		return friendStorageState;
	}
	
	public static void setFriendStorageState(Context mContext, boolean friendStorageState){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(mContext);
		Editor mEditor = sharedPre.edit();
		mEditor.putBoolean("friend_storage_state", friendStorageState);
		mEditor.commit();
	}
	
	public static boolean getFriendListState(Context mContext){
		boolean friendListState = false;
		try{
			SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(mContext);
			// The key friend_list_state is shared with setFriendListState.
			friendListState = sharedPre.getBoolean("friend_list_state", false);
		}catch(Exception e){}
		return friendListState;
	}
	
	public static void setFriendListState(Context mContext,boolean friendListState){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(mContext);
		Editor mEditor = sharedPre.edit();
		mEditor.putBoolean("friend_list_state", friendListState);
		mEditor.commit();
	}
	
	public static boolean getMesssageState(Context mContext){
		boolean messsageState = false;
		try{
			SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(mContext);
			// The flag is stored under message_list_state, the same key that setMesssageState
			// writes, even though the method names say only message.
			messsageState = sharedPre.getBoolean("message_list_state", false);
		}catch(Exception e){}
		return messsageState;
	}
	
	public static void setMesssageState(Context mContext,boolean messsageState){
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(mContext);
		Editor mEditor = sharedPre.edit();
		mEditor.putBoolean("message_list_state", messsageState);
		// As in the other setters, the commit result is ignored.
		mEditor.commit();
	}

}
