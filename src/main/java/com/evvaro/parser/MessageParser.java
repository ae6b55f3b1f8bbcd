/*
 * Turns a message-list response into MessageData objects, saves the kept entries as rows of
 * tb_message and sets the notice flags in the default shared preferences. The last seen IDs of the
 * system, add-friend and friend notices are read from preferences before the loop. An entry whose
 * msgID differs from its stored ID raises its flag and replaces that ID. Because the preference
 * commit runs only after the loop, a throw inside the loop leaves both the table and the
 * preferences as they were.
 */
package com.evvaro.parser;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evvaro.data.MessageData;
import com.evvaro.db.DataHelper;
import com.evvaro.utils.StringUtil;
import com.evvaro.utils.TimeUtils;
import com.evvaro.utils.UserInfo;

import java.util.ArrayList;

/**
 * Parses the message list, stores messages in tb_message and records in the default shared
 * preferences which notice badges to show. Entries 0 and 1 are the system and add-friend notices
 * (unless they are gifts); entries from 2 on are friend messages.
 */
public class MessageParser extends BaseParser<ArrayList<MessageData>> {
	/**
	 * Used to open the default shared preferences and to look up the access token for avatar URLs.
	 */
	Context context;
	
	public MessageParser(Context context) {
		this.context = context;
	}

	@Override
	public ArrayList<MessageData> parseJSON(String str) throws JSONException {
		ArrayList<MessageData> messages = null;
		// When this is null, nothing is read, stored or committed and the method returns null.
		String json = super.checkResponse(str);
	
		if (json != null) {
			SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor mEditor =sharedPre.edit();
			// The empty default means that on a first run any non-blank msgID counts as new.
			String friendStartID = sharedPre.getString("friendStartID", "");
			String sysStartID = sharedPre.getString("sysStartID","");
			String addStartID = sharedPre.getString("addFriendStartID", "");
			// Today's date string is used as a preference key in the msgToast check below.
			String todayString = TimeUtils.getStringDateShort();
				messages = new ArrayList<MessageData>();
				JSONArray ja = JSON.parseArray(json);
				MessageData message = null;
				int len = ja.size();
				boolean sysMsgToast = false;
				int actToast = 0;
				boolean afMsgToast = false;
				boolean friendToast = false;
				// Every insert for one response runs in a single transaction, which is ended only
				// after the preferences are committed, or when the loop throws (nothing is kept then).
				DataHelper.db.beginTransaction();
				try {
				for (int i = 0; i < len; i++) {
					JSONObject jsonObject = ja.getJSONObject(i);
					// For a header entry a missing date is stored as "", while friend entries keep
					// whatever the date setter leaves.
					final String dtOperateDate = jsonObject.getString("dtOperateDate");
					// entry 0 is checked against the system start ID, entry 1 against the add-friend start ID;
					// a gift (sType 5-9) is no header: a page loaded by a pull-up holds gifts only
					if (i < 2 && !String.valueOf(jsonObject.getString("sType")).matches("[5-9]")) {
						message = new MessageData();
						message.setsMsgText(jsonObject.getString("sMsgText"));
						message.setDtOperateDate(dtOperateDate==null ? "":dtOperateDate);
						message.setMsgID(jsonObject.getString("msgID"));
						message.setsFromUserID(jsonObject.getString("sFromUserID"));
						if (jsonObject.containsKey("sFlag")) {
							message.setsFlag(jsonObject.getString("sFlag"));
						}
						if (jsonObject.containsKey("sType")) {
							message.setsType(jsonObject.getString("sType"));	
						}
						if (i == 1) {
							// A blank msgID neither raises the flag nor inserts a row, but the
							// entry is still added to the returned list.
							if (!"".equals(message.getMsgID().trim()) && !message.getMsgID().trim().equals(addStartID)) {
								afMsgToast = true;
								mEditor.putString("addFriendStartID", message.getMsgID());
								ContentValues cv = new ContentValues();
								cv.put("msgID", message.getMsgID());
								cv.put("sMsgText", message.getsMsgText());
								cv.put("dtOperateDate", message.getDtOperateDate());
								cv.put("sFromUserID", message.getsFromUserID());
								cv.put("sType", message.getsType());
								cv.put("sFlag", message.getsFlag());
								DataHelper.db.insert("tb_message",null,cv);
							}
						} else {
							if (!"".equals(message.getMsgID().trim()) && !message.getMsgID().trim().equals(sysStartID)) {
								sysMsgToast = true;
								mEditor.putString("sysStartID", message.getMsgID());
									ContentValues cv = new ContentValues();
									cv.put("msgID", message.getMsgID());
									cv.put("sMsgText", message.getsMsgText());
									cv.put("dtOperateDate", message.getDtOperateDate());
									cv.put("sFromUserID", message.getsFromUserID());
									cv.put("sType", message.getsType());
									cv.put("sFlag", message.getsFlag());
									try {
										// A failing insert is logged and skipped, so the loop and
										// the transaction go on with the next entry.
										DataHelper.db.insertOrThrow("tb_message",null,cv);
									} catch (SQLException e) {
										e.printStackTrace();
									}
							}
						}
					} else {
						// With no msgID the value stays "", which on a first run equals the empty
						// stored IDs, so such an entry is skipped.
						String msgID ="";
						if (jsonObject.containsKey("msgID")) {
							msgID = jsonObject.getString("msgID");
						}
						// The IDs compared here are the ones stored before this call, not those
						// set earlier in this loop; a repeated header is neither returned nor
						// stored.
						if (msgID.equals(sysStartID.trim()) || msgID.equals(addStartID.trim())) {
							continue;
						}
						message = new MessageData();
						if (jsonObject.containsKey("sMsgText")) {
							message.setsMsgText(jsonObject.getString("sMsgText"));
						}
						if (jsonObject.containsKey("dtOperateDate")) {
							message.setDtOperateDate(jsonObject.getString("dtOperateDate"));
						}
						if (jsonObject.containsKey("msgID")) {
							message.setMsgID(jsonObject.getString("msgID"));
						}
						if (jsonObject.containsKey("imgAvatar")) {
							// The avatar URL is rewritten with the current user's access token
							// before it is stored.
							message.setImgAvatar(StringUtil.updateURLaccessToken(jsonObject.getString("imgAvatar"), UserInfo.getAccessToken(context)));
						}
						if (jsonObject.containsKey("sBusinessID")) {
							message.setsBusinessID(jsonObject.getString("sBusinessID"));
						}
						if (jsonObject.containsKey("sFromUserID")) {
							message.setsFromUserID(jsonObject.getString("sFromUserID"));
						}
						if (jsonObject.containsKey("sType")) {
							message.setsType(jsonObject.getString("sType"));
						}
						if (jsonObject.containsKey("sUserProID")) {
							message.setsUserProID(jsonObject.getString("sUserProID"));
						}
						if (jsonObject.containsKey("sFlag")) {
							message.setsFlag(jsonObject.getString("sFlag"));
						}
						// Only the entry at index 2 is compared with friendStartID, so only that
						// one entry can raise the friend flag.
						if (i == 2) {
							if (!"".equals(message.getMsgID().trim())&& !message.getMsgID().trim().equals(friendStartID)) {
								friendToast = true;
								mEditor.putString("friendStartID",message.getMsgID());
							}
						}
						// Every friend entry that is not skipped is inserted, new or not; a failed
						// insert is logged and the loop continues.
						ContentValues cv = new ContentValues();
						cv.put("msgID", message.getMsgID());
						cv.put("sMsgText", message.getsMsgText());
						cv.put("dtOperateDate", message.getDtOperateDate());
						cv.put("sBusinessID", message.getsBusinessID());
						cv.put("sFromUserID", message.getsFromUserID());
						cv.put("sType", message.getsType());
						cv.put("sUserProID", message.getsUserProID());
						cv.put("imgAvatar", message.getImgAvatar());
						cv.put("sFlag", message.getsFlag());
						try {
							DataHelper.db.insertOrThrow("tb_message",null,cv);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
					// Header entries whose ID is blank or unchanged are still returned, only not
					// stored.
					messages.add(message);
					message=null;
				}
				// Both flags are written on every call, so an unchanged header clears a flag that
				// a previous call set to true.
				mEditor.putBoolean("sysMsgToast", sysMsgToast);
				mEditor.putBoolean("afMsgToast",afMsgToast);
				// msgToast is set to true when any of these checks holds, and is reset to false
				// otherwise, so it always reflects this response alone.
				if (sysMsgToast || afMsgToast || actToast > sharedPre.getInt(todayString, 0) || friendToast) {
					mEditor.putBoolean("msgToast", true);
				} else {
					mEditor.putBoolean("msgToast", false);
				}
				// commit() writes synchronously and its boolean result is ignored; the transaction
				// is marked successful only after it returns.
				mEditor.commit();
				DataHelper.db.setTransactionSuccessful();
				} finally {
				// If setTransactionSuccessful was not reached, endTransaction rolls back every row
				// inserted in this call.
				DataHelper.db.endTransaction();
				}
		}
		return messages;
	}
}
