/*
 * Stores and pages the app's messages in the local tb_message table through one SQLiteDatabase
 * opened by SqliteHelper. The constructor, reached through getInstance, assigns the static db
 * field that every static method here uses, so getInstance must run before saveMessage,
 * deleteMessage, getMessage or deleteAllTable. saveMessage calls deleteMessage inside its own
 * transaction so that listed messages can be stored again, and getMessage builds each page by
 * splitting rows on sType: ' ' for the sys modes, '0' to '4' for the addFriend modes and '5' and
 * above for the friend modes.
 */
package com.evvaro.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvaro.data.MessageData;
import com.evvaro.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装消息的数据表操作
 * 
 */
@SuppressLint("SimpleDateFormat")
public class DataHelper {

	private static DataHelper dataHelper;
	public SqliteHelper dbHelper;
	/**
	 * Static so the static methods can reach it; it stays null until the first DataHelper is
	 * constructed and is reassigned by each later construction.
	 */
	public static SQLiteDatabase db;
	// 不同线程之间的锁，后面用到
	private static Object INSTANCE_LOCK = new Object();

	public DataHelper(Context context) {
		this.dbHelper = new SqliteHelper(context, SqliteHelper.DB_NAME, null,
				SqliteHelper.DB_VERSION);
		db = dbHelper.getWritableDatabase();
	}

	// 获取单件
	public static DataHelper getInstance(Context context) {
		// Holding the lock across the null check and the creation means concurrent first calls
		// share one instance, and this class opens the database once.
		synchronized (INSTANCE_LOCK) {
			if (dataHelper == null) {
				dataHelper = new DataHelper(context);
			}
			return dataHelper;
		}
	}

	/**
	 * 保存消息到本地
	 * 
	 * @param list
	 */
	public static void saveMessage(List<MessageData> list,String msgIDs) {
		// A null or empty list returns at once, so in that case the IDs in msgIDs are not deleted
		// either.
		if (list != null && list.size() > 0) {
			db.beginTransaction();
			// insert does not overwrite an existing msgID (SQLiteDatabase.insert returns -1 on the
			// conflict), so the IDs in msgIDs are removed first, inside the same transaction,
			// letting their new copies be stored.
			if(msgIDs != null && !"".equals(msgIDs)){
				DataHelper.deleteMessage(msgIDs);
			}
			for (MessageData mData : list) {
				ContentValues cv = new ContentValues();
				cv.put(SqliteHelper.TB_MESSAGE_MSGID, mData.getMsgID());
				cv.put(SqliteHelper.TB_MESSAGE_SMSGTEXT, mData.getsMsgText());
				cv.put(SqliteHelper.TB_MESSAGE_DTOPERATEDATE,
						mData.getDtOperateDate());
				cv.put(SqliteHelper.TB_MESSAGE_SBUSINESSID,
						mData.getsBusinessID());
				cv.put(SqliteHelper.TB_MESSAGE_SFROMUSERID,
						mData.getsFromUserID());
				cv.put(SqliteHelper.TB_MESSAGE_STYPE, mData.getsType());
				cv.put(SqliteHelper.TB_MESSAGE_SUSERPROID, mData.getsUserProID());
				cv.put(SqliteHelper.TB_MESSAGE_IMGAVATAR, mData.getImgAvatar());
				cv.put(SqliteHelper.TB_MESSAGE_SFLAG, mData.getsFlag());
				db.insert(SqliteHelper.TB_MESSAGE, null, cv);
			}
			// Marking success before endTransaction commits the deletes and all inserts together.
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/**
	 * 删除无效消息
	 * 
	 * @param msgIDs 以逗号分隔的消息ID
	 */
	public static void deleteMessage(String msgIDs) {
		if(!"".equals(msgIDs)){
			String[] ids=msgIDs.split(",");
			String whereClause="";
			// For "3,7" the loop builds " or msgID=? or msgID=?", substring(3) leaves " msgID=? or
			// msgID=?", and ids binds 3 and 7 to the two placeholders.
			for(int i=0;i<ids.length;i++){
				whereClause=whereClause+" or "+SqliteHelper.TB_MESSAGE_MSGID+"=?";
			}
			// 去掉开头的 " or"
			db.delete(SqliteHelper.TB_MESSAGE,whereClause.substring(3) , ids);
		}
	}

	/**
	 * 分页获取消息
	 * 
	 * @param mType
	 * @param startID
	 * @return
	 */
	public static List<MessageData> getMessage(String mType, String startID) {
		// Ref modes return rows newer than startID and More modes up to 10 rows older than it,
		// newest first; an empty startID in a Ref mode returns the newest 10 rows of that kind
		// instead.
		Cursor cursor = null;
		List<MessageData> list = new ArrayList<MessageData>();
		String sql = "";
		String[] args = null;
		// Any exception is logged and the rows gathered so far are returned; a null startID fails
		// at trim(), so friendRef still returns its first two entries while sysRef and
		// addFriendRef return an empty list.
		try {

			// friendRef assembles a combined list: index 0 is the newest ' ' message, index 1 the
			// newest '0' to '4' message, and the gift rows are appended afterwards by the shared
			// query at the end.
			if ("friendRef".equals(mType)) {
				sql = "select msgID,sMsgText,dtOperateDate from tb_message where sType=' ' order by msgID desc LIMIT 1";
				cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					MessageData mData = new MessageData();
					mData.setDtOperateDate(cursor.getString(2));
					mData.setMsgID(cursor.getString(0));
					mData.setsMsgText(cursor.getString(1));
					list.add(mData);
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
				// The placeholder keeps index 0 filled whether or not a system message exists.
				if (list.size() == 0) {   //如果没有新消息则添加一行空消息 
					MessageData mData = new MessageData();
					mData.setMsgID(" ");
					mData.setsMsgText("暂无消息");
					list.add(mData);
				}
				sql = "select msgID,sFromUserID ,sMsgText,sType,dtOperateDate,sBusinessID,sUserProID from tb_message where sType<='4' and sType>='0' order by msgID desc LIMIT 1";
				cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					MessageData mData = new MessageData();
					mData.setMsgID(cursor.getString(0));
					mData.setsFromUserID(cursor.getString(1));
					mData.setsMsgText(cursor.getString(2));
					mData.setsType(cursor.getString(3));
					mData.setDtOperateDate(cursor.getString(4));
					mData.setsBusinessID(cursor.getString(5));
					mData.setsUserProID(cursor.getString(6));
					list.add(mData);
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
				// Because index 0 is always set by now, a size of 1 means the second query found
				// no row.
				if (list.size() == 1) {   //如果没有新消息则添加一行空消息 
					MessageData mData = new MessageData();
					mData.setMsgID(" ");
					mData.setsMsgText("暂无消息");
					list.add(mData);
				}
				if ("".equals(startID.trim())) {
					// sType is char(1) and so has TEXT affinity, and the comparison is by
					// character code. A space (32) sorts below '0' (48), so sType>='5' keeps only
					// the gifts (5-9), and sType<='4' keeps the ' ' rows unless sType>='0' is added.
					sql = "select msgID,sFromUserID,sMsgText, imgAvatar ,sType,dtOperateDate,sBusinessID,sUserProID from tb_Message  where sType>='5' order by msgID desc LIMIT 10";
				} else {
					// msgID has INTEGER affinity, so the bound text startID is converted to a
					// number before comparing; startID "100" is then greater than msgID 99, which
					// a text comparison would reverse.
					sql = "select msgID,sFromUserID,sMsgText, imgAvatar ,sType,dtOperateDate,sBusinessID,sUserProID from tb_Message  where sType>='5' and msgID>"
							+ "?  order by msgID desc LIMIT 10";
					args = new String[] { startID };
				}
			}
			// This is an if rather than an else-if, so friendRef matches none of the branches
			// below and keeps its gift query for the shared read at the end.
			if ("friendMore".equals(mType)) {
				sql = "select msgID,sFromUserID,sMsgText, imgAvatar ,sType,dtOperateDate,sBusinessID,sUserProID from tb_Message  where sType>='5' and msgID<"
						+ "?  order by msgID desc LIMIT 10";
				args = new String[] { startID };
			} else if ("sysRef".equals(mType)) {
				if ("".equals(startID.trim())) {
					sql = "select msgID,sFromUserID ,sMsgText,sType,dtOperateDate,sBusinessID,sUserProID from tb_message where  sType=' ' order by msgID desc LIMIT 10";
				} else {
					// There is no LIMIT here, so every newer system row is returned however many
					// there are.
					sql = "select  msgID,sFromUserID ,sMsgText,sType,dtOperateDate,sBusinessID,sUserProID from tb_message where msgID >"
							+ "?"
							+ " and sType =' ' "
							+ "order by msgID desc";
					args = new String[] { startID };
				}
			} else if ("sysMore".equals(mType)) {
				sql = "select msgID,sFromUserID ,sMsgText,sType,dtOperateDate,sBusinessID,sUserProID from tb_message where msgID <"
						+ "?"
						+ "  and sType =' ' "
						+ "order by msgID desc LIMIT 10";
				args = new String[] { startID };
			} else if ("addFriendRef".equals(mType)) {
				if ("".equals(startID.trim())) {
					sql = "select msgID,sFromUserID ,sMsgText,sType,dtOperateDate,sBusinessID,sUserProID from tb_message where  sType<='4' and sType>='0' order by msgID desc LIMIT 10";
				} else {
					sql = "select  msgID,sFromUserID ,sMsgText,sType,dtOperateDate,sBusinessID,sUserProID from tb_message where msgID >"
							+ "?"
							+ " and sType<='4' and sType>='0' "
							+ "order by msgID desc";
					args = new String[] { startID };
				}
			} else if ("addFriendMore".equals(mType)) {
				sql = "select msgID,sFromUserID ,sMsgText,sType,dtOperateDate,sBusinessID,sUserProID from tb_message where msgID <"
						+ "?"
						+ " and sType<='4' and sType>='0' "
						+ "order by msgID desc LIMIT 10";
				args = new String[] { startID };
			}
			// The placeholder rows added above never pass through this loop, which only reads rows
			// of the query that was chosen.
			cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				MessageData mData = new MessageData();
				// The friend queries also select imgAvatar, so the columns are read by name.
				mData.setMsgID(cursor.getString(cursor.getColumnIndex("msgID")));
				mData.setsFromUserID(cursor.getString(cursor.getColumnIndex("sFromUserID")));
				mData.setsMsgText(cursor.getString(cursor.getColumnIndex("sMsgText")));
				mData.setsType(cursor.getString(cursor.getColumnIndex("sType")));
				mData.setDtOperateDate(cursor.getString(cursor.getColumnIndex("dtOperateDate")));
				mData.setsBusinessID(cursor.getString(cursor.getColumnIndex("sBusinessID")));
				mData.setsUserProID(cursor.getString(cursor.getColumnIndex("sUserProID")));
				list.add(mData);
			}
		} catch (Exception e) {
			Logger.e("getMessage error", e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 
	 * 删除全部数据
	 *
	 */
	public static void deleteAllTable() {
		// Only tb_message and tb_award are cleared; tb_detail, tb_others and tb_info keep their
		// rows.
		db.delete(SqliteHelper.TB_MESSAGE, null, null);
		db.delete(SqliteHelper.TB_AWARD, null, null);
	}

}
