/*
 * Caches prize records in the local tb_award table the same way DataHelper handles messages:
 * getInstance builds the single instance, whose constructor opens the database and sets the static
 * db field the instance methods use. savePrize inserts rows, delPrize removes them by ID or all at
 * once, and getPrize reads them back by one of the GET_ selector constants. The prizeType value
 * written by savePrize is what getPrize filters on for the my, frag-all and friend selectors.
 */
package com.evvaro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvaro.data.PrizeData;
import com.evvaro.utils.Logger;
import com.evvaro.utils.PingYinUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装奖品的数据表操作
 * 
 */
public class PrizeDataHelper {

	private static PrizeDataHelper dataHelper;
	public SqliteHelper dbHelper;
	public static SQLiteDatabase db;
	// 不同线程之间的锁，后面用到
	private static Object INSTANCE_LOCK = new Object();
	/**
	 * Selectors for getPrize's switch; GET_frag_prize_one filters by sFinshProID alone, so it can
	 * return prizes of any prizeType.
	 */
	public static final int GET_my_prize = 0x2711;
	public static final int GET_frag_prize_all = 0x2712;
	public static final int GET_frag_prize_one = 0x2713;
	public static final int GET_friend_prize = 0x2714;

	public PrizeDataHelper(Context context) {
		this.dbHelper = new SqliteHelper(context, SqliteHelper.DB_NAME, null,
				SqliteHelper.DB_VERSION);
		db = dbHelper.getWritableDatabase();
	}

	// 获取单件
	public static PrizeDataHelper getInstance(Context context) {
		synchronized (INSTANCE_LOCK) {
			if (dataHelper == null) {
				dataHelper = new PrizeDataHelper(context);
			}
			return dataHelper;
		}
	}

	/**
	 * 保存奖品到本地
	 * 
	 * @param list
	 */
	public void savePrize(List<PrizeData> list) {
		// awardID is the primary key and nothing is deleted first, so an ID already stored keeps
		// its old row because SQLiteDatabase.insert returns -1 on the conflict; the transaction
		// commits all inserts at once.
		if (list != null && list.size() > 0) {
			db.beginTransaction();
			for (PrizeData mData : list) {
				ContentValues cv = new ContentValues();
				cv.put(SqliteHelper.TB_AWARD_ID, mData.getAwardID());
				cv.put(SqliteHelper.TB_AWARD_sUserProID, mData.getsUserProID());
				cv.put(SqliteHelper.TB_AWARD_sBusinessID, mData.getsBusinessID());
				cv.put(SqliteHelper.TB_AWARD_imgThumbImage, mData.getImgThumbImage());
				cv.put(SqliteHelper.TB_AWARD_sType, mData.getsType());
				cv.put(SqliteHelper.TB_AWARD_dtEndDate, mData.getDtEndDate());
				cv.put(SqliteHelper.TB_AWARD_sVerificationCode, mData.getsVerificationCode());
				cv.put(SqliteHelper.TB_AWARD_sMarkedName, mData.getsMarkedName());
				cv.put(SqliteHelper.TB_AWARD_sProductName, mData.getsProductName());
				cv.put(SqliteHelper.TB_AWARD_sFinshProID, mData.getsFinshProID());
				cv.put(SqliteHelper.TB_AWARD_sSourceFriendID, mData.getsSourceFriendID());
				cv.put(SqliteHelper.TB_AWARD_prizeType, mData.getPrizeType());
				db.insert(SqliteHelper.TB_AWARD, null, cv);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/**
	 * 删除无效奖品，或者全部删除奖品
	 * 
	 * @param awardIDs 以逗号分隔的奖品ID，或 "all"
	 */
	public void delPrize(String awardIDs) {
		// "all" empties the whole table.
		if ("all".equals(awardIDs)) {
			db.delete(SqliteHelper.TB_AWARD, null, null);
		}
		if (!"".equals(awardIDs)) {
			// For "5,8" the clause becomes " awardID=? or awardID=?" after substring(3), with 5
			// and 8 bound, the same construction as DataHelper.deleteMessage.
			String[] ids = awardIDs.split(",");
			String whereClause = "";
			for (int i = 0; i < ids.length; i++) {
				whereClause = whereClause + " or "
						+ SqliteHelper.TB_AWARD_ID + "=?";
			}
			// 去掉开头的 " or"
			db.delete(SqliteHelper.TB_AWARD, whereClause.substring(3), ids);
		}
	}

	/**
	 * 按类型获取奖品，出错时返回 null
	 * 
	 * @param type
	 * @param sFinshProID
	 * @return
	 */
	public ArrayList<PrizeData> getPrize(int type, String sFinshProID) {
		Cursor cursor = null;
		ArrayList<PrizeData> list = new ArrayList<PrizeData>();
		String sql = "";
		String[] args = null;
		try {
			switch (type) {
			case GET_my_prize:
				sql = "select * from tb_award where prizeType='my'";
				break;
			case GET_frag_prize_all:
				sql = "select * from tb_award where prizeType='frag'";
				break;
			case GET_frag_prize_one:
				// A null ID returns the empty list without running a query.
				if (sFinshProID == null) {
					return list;
				}
				sql = "select * from tb_award where sFinshProID=?";
				args = new String[] { sFinshProID };
				break;
			case GET_friend_prize:
				sql = "select * from tb_award where prizeType='friend'";
				break;
			default:
				break;
			}
			// select * yields columns in the order of tb_award's CREATE TABLE, which the index
			// reads below rely on: awardID at 0 through sSourceFriendID at 10, with prizeType at
			// 11 passed to the constructor.
			cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				PrizeData pData = new PrizeData(cursor.getString(11));
				pData.setAwardID(cursor.getString(0));
				pData.setsUserProID(cursor.getString(1));
				pData.setsBusinessID(cursor.getString(2));
				pData.setImgThumbImage(cursor.getString(3));
				pData.setsType(cursor.getString(4));
				pData.setDtEndDate(cursor.getString(5));
				pData.setsVerificationCode(cursor.getString(6));
				pData.setsMarkedName(cursor.getString(7));
				pData.setsProductName(cursor.getString(8));
				pData.setSortKey(PingYinUtils.getSimpleCharsOfStringByTrim(cursor.getString(8)));// 不存排序字母，同StoragePrizeParser由名称得出
				pData.setsFinshProID(cursor.getString(9));
				pData.setsSourceFriendID(cursor.getString(10));
				list.add(pData);
			}
		} catch (Exception e) {
			Logger.e("PrizeDataHelper", "get prize data error");
			// Unlike DataHelper.getMessage, a failure returns null instead of the rows read so
			// far, so callers must check for null.
			list = null;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}

}
