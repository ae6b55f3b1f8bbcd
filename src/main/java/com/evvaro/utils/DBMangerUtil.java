/*
 * Builds a message list from tb_message through SQLiteTemplate row mappers. When owner is true,
 * two summary entries come first: the newest row whose sType is a single space, then the newest
 * row whose sType lies from '0' to '4'. Each falls back to a placeholder holding only the text
 * 暂无消息 when its query yields null. All rows that match the caller's sType condition follow, newest
 * msgID first.
 */
package com.evvaro.utils;

import android.database.Cursor;

import com.evvaro.data.MessageData;
import com.evvaro.db.SQLiteTemplate;
import com.evvaro.db.SQLiteTemplate.RowMapper;

import java.util.ArrayList;
import java.util.List;

public class DBMangerUtil {

	/**
	 * 获取消息表数据
	 * @param owner  true 时先取最新的系统消息及最新一条好友申请（sType 为 '0'~'4'）
	 * @param where  拼接在 sType 后的查询条件
	 * @return
	 */
	public static ArrayList<MessageData> getMessageDatas(boolean owner,String where){
		ArrayList<MessageData> msgList=new ArrayList<MessageData>();
		if(owner){//系统消息
			// This summary mapper fills only text, date, id, type and flag, so avatar, sender,
			// business and product fields stay unset on these entries.
			MessageData msgData = SQLiteTemplate.getInstance(false).queryForObject(new RowMapper<MessageData>() {
				@Override
				public MessageData mapRow(Cursor cursor, int index) {
					MessageData msgData = new MessageData();
					msgData.setsMsgText(cursor.getString(cursor.getColumnIndex("sMsgText")));
					msgData.setDtOperateDate(cursor.getString(cursor.getColumnIndex("dtOperateDate")));
					msgData.setMsgID(cursor.getString(cursor.getColumnIndex("msgID")));
					msgData.setsType(cursor.getString(cursor.getColumnIndex("sType")));
					msgData.setsFlag(cursor.getString(cursor.getColumnIndex("sFlag")));
					return msgData;
				}
			}, "select msgID,sFromUserID ,sMsgText,sType,dtOperateDate,sBusinessID,sUserProID,sFlag from tb_message where  sType=' ' order by msgID desc LIMIT 1", null);
			// A placeholder is added instead of skipping the entry, so when owner is true the list
			// always starts with two entries.
			if(msgData==null){
				msgData=new MessageData();
				msgData.setsMsgText("暂无消息");
			}
			msgList.add(msgData);
			// sType is compared as text here, so '0' to '4' is a string range.
			MessageData addFriendMsg = SQLiteTemplate.getInstance(false).queryForObject(new RowMapper<MessageData>() {
				@Override
				public MessageData mapRow(Cursor cursor, int index) {
					MessageData msgData = new MessageData();
					msgData.setsMsgText(cursor.getString(cursor.getColumnIndex("sMsgText")));
					msgData.setDtOperateDate(cursor.getString(cursor.getColumnIndex("dtOperateDate")));
					msgData.setMsgID(cursor.getString(cursor.getColumnIndex("msgID")));
					msgData.setsType(cursor.getString(cursor.getColumnIndex("sType")));
					msgData.setsFlag(cursor.getString(cursor.getColumnIndex("sFlag")));
					return msgData;
				}
			}, "select  msgID,sFromUserID ,sMsgText,sType,dtOperateDate,sBusinessID,sUserProID,sFlag from tb_message where  sType<='4' and sType>='0' order by msgID desc LIMIT 1", null);
			if(addFriendMsg==null){
				addFriendMsg=new MessageData();
				addFriendMsg.setsMsgText("暂无消息");
			}
			msgList.add(addFriendMsg);
		}
		// where is appended straight after the column name with no operator or space added, so it
		// must begin with the comparison itself. For example, where = "='5'" gives "where
		// sType='5' order by msgID desc".
		List<MessageData> list = SQLiteTemplate.getInstance(false).queryForList(new RowMapper<MessageData>() {
					@Override
					public MessageData mapRow(Cursor cursor, int index) {
						MessageData msgData = new MessageData();
						msgData.setsMsgText(cursor.getString(cursor.getColumnIndex("sMsgText")));
						msgData.setDtOperateDate(cursor.getString(cursor.getColumnIndex("dtOperateDate")));
						msgData.setMsgID(cursor.getString(cursor.getColumnIndex("msgID")));
						msgData.setImgAvatar(cursor.getString(cursor.getColumnIndex("imgAvatar")));
						msgData.setsType(cursor.getString(cursor.getColumnIndex("sType")));
						msgData.setsBusinessID(cursor.getString(cursor.getColumnIndex("sBusinessID")));
						msgData.setsFromUserID(cursor.getString(cursor.getColumnIndex("sFromUserID")));
						msgData.setsUserProID(cursor.getString(cursor.getColumnIndex("sUserProID")));
						msgData.setsFlag(cursor.getString(cursor.getColumnIndex("sFlag")));
						return msgData;
					}
				}, "select msgID,sFromUserID ,sMsgText,sType,dtOperateDate,sBusinessID,sUserProID,imgAvatar,sFlag from tb_message where  sType"+where+" order by msgID desc ", null);
		// A null or empty result adds nothing. The list then holds only the two summary entries,
		// or nothing at all when owner is false.
		if(list!=null&&list.size()>0){
			msgList.addAll(list);
		}
		return msgList;
	}
}
