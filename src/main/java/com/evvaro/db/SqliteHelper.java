/*
 * Defines the SQLite schema and the table and column names that DataHelper and PrizeDataHelper
 * use, as a SQLiteOpenHelper over the file named DB_NAME. Both helpers construct it with DB_NAME
 * and DB_VERSION and call getWritableDatabase, at which point Android runs onCreate for a new file
 * or onUpgrade when the stored version is lower than the one requested. onCreate and the version 3
 * branch of onUpgrade build the same five tables, so a schema change has to be made in both
 * places, and tb_award's column order also has to match the positional reads in
 * PrizeDataHelper.getPrize.
 */
package com.evvaro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteHelper extends SQLiteOpenHelper {

	public static String DB_NAME = "zuijingxi.db";

	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs, and onUpgrade
	 * here only acts for a new version of 2 or 3.
	 */
	public static int DB_VERSION = 3;

	/**
	 * Column-name constants for tb_message; the msgID and sType columns carry the affinities that
	 * the comparisons in DataHelper.getMessage rely on.
	 */
	public static final String TB_MESSAGE = "tb_message";

	public static final String TB_MESSAGE_MSGID = "msgID";

	public static final String TB_MESSAGE_SFROMUSERID = "sFromUserID";

	public static final String TB_MESSAGE_SMSGTEXT = "sMsgText";

	public static final String TB_MESSAGE_STYPE = "sType";

	public static final String TB_MESSAGE_DTOPERATEDATE = "dtOperateDate";

	public static final String TB_MESSAGE_SBUSINESSID = "sBusinessID";

	public static final String TB_MESSAGE_SUSERPROID = "sUserProID";

	public static final String TB_MESSAGE_IMGAVATAR = "imgAvatar";
	
	public static final String TB_MESSAGE_SFLAG = "sFlag";

	/**
	 * Names for tb_award columns; the positions getPrize reads come from the CREATE TABLE
	 * statements, not from the order of these constants.
	 */
	public static final String TB_AWARD = "tb_award";

	public static final String TB_AWARD_ID = "awardID";

	public static final String TB_AWARD_sUserProID = "sUserProID";

	public static final String TB_AWARD_sBusinessID = "sBusinessID";

	public static final String TB_AWARD_imgThumbImage = "imgThumbImage";

	public static final String TB_AWARD_sType = "sType";

	public static final String TB_AWARD_dtEndDate = "dtEndDate";

	public static final String TB_AWARD_sVerificationCode = "sVerificationCode";

	public static final String TB_AWARD_sMarkedName = "sMarkedName";

	public static final String TB_AWARD_sProductName = "sProductName";

	public static final String TB_AWARD_sFinshProID = "sFinshProID";

	public static final String TB_AWARD_sSourceFriendID = "sSourceFriendID";

	public static final String TB_AWARD_prizeType = "prizeType";

	public static final String TB_DETAIL = "tb_detail";

	public static final String TB_DETAIL_BusinessID = "sBusinessID";

	public static final String TB_DETAIL_UserProID = "sUserProID";

	public static final String TB_DETAIL_Content = "sContent";

	public static final String TB_OTHERS = "tb_others";

	public static final String TB_OTHERS_ID = "otherID";

	public static final String TB_OTHERS_CONTENT = "sContent";

	public static final String TB_INFO = "tb_info";
	
	public static final String OTHERS_FRIENDLIST = "1000001";
	
	public static final String OTHERS_STORAGE_FRIEND_FILE = "1000002";

	public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// sType is char(1), which gives TEXT affinity, and msgID is bigint, which gives INTEGER
		// affinity; DataHelper.getMessage depends on both when it compares sType with quoted
		// digits and msgID with a bound startID.
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_message(msgID bigint PRIMARY KEY ,"
				+ "sFromUserID varchar,sMsgText varchar,sType char(1),dtOperateDate varchar ,"
				+ "sBusinessID char(10),sUserProID varchar,imgAvatar varchar,sFlag char(1))");
		// This column order sets the select * positions read in PrizeDataHelper.getPrize; adding
		// or moving a column before prizeType shifts those indexes.
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_award( awardID bigint PRIMARY KEY, "
				+ "sUserProID varchar,sBusinessID char(10) ,imgThumbImage varchar ,sType char(1),dtEndDate varchar "
				+ ",sVerificationCode varchar,sMarkedName varchar ,sProductName varchar "
				+ ",sFinshProID varchar ,sSourceFriendID varchar,prizeType varchar)");
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_detail(sUserProID varchar,sBusinessID char(10),sContent varchar)");
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_others( otherID bigint PRIMARY KEY,sContent varchar)");
		// infoID is assigned by SQLite through autoincrement, unlike tb_message and tb_award,
		// whose keys come from the values the helpers insert.
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_info( infoID integer PRIMARY KEY autoincrement , "
				+ "sUserProID varchar,sBusinessID char(10) ,imgThumbImage varchar"
				+ ",sType char(1),dtEndDate varchar,sVerificationCode varchar"
				+ ",sMarkedName varchar ,sProductName varchar ,sFinshProID varchar)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading to version 3 discards every cached row: all five tables are dropped and
		// rebuilt with the current schema, including sFlag in tb_message. SQLiteOpenHelper runs
		// onUpgrade inside a transaction, so a failing statement rolls the whole upgrade back.
		if (newVersion == 3) {
			db.execSQL("drop table tb_message");

			db.execSQL("drop table tb_award");

			db.execSQL("drop table  tb_detail");

			db.execSQL("drop table tb_others");

			db.execSQL("drop table tb_info");

			db.execSQL("CREATE TABLE IF NOT EXISTS tb_message(msgID bigint PRIMARY KEY ,"
					+ "sFromUserID varchar,sMsgText varchar,sType char(1),dtOperateDate varchar ,"
					+ "sBusinessID char(10),sUserProID varchar,imgAvatar varchar,sFlag char(1))");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS tb_award( awardID bigint PRIMARY KEY, "
					+ "sUserProID varchar,sBusinessID char(10) ,imgThumbImage varchar ,sType char(1),dtEndDate varchar "
					+ ",sVerificationCode varchar,sMarkedName varchar ,sProductName varchar "
					+ ",sFinshProID varchar ,sSourceFriendID varchar,prizeType varchar)");
			db.execSQL("CREATE TABLE IF NOT EXISTS tb_detail(sUserProID varchar,sBusinessID char(10),sContent varchar)");
			db.execSQL("CREATE TABLE IF NOT EXISTS tb_others( otherID bigint PRIMARY KEY,sContent varchar)");
			db.execSQL("CREATE TABLE IF NOT EXISTS tb_info( infoID integer PRIMARY KEY autoincrement , "
					+ "sUserProID varchar,sBusinessID char(10) ,imgThumbImage varchar ,sType char(1),dtEndDate varchar ,sVerificationCode varchar"
					+ ",sMarkedName varchar ,sProductName varchar ,sFinshProID varchar)");
		}
		// Version 2 rebuilds the same tables without sFlag in tb_message; with DB_VERSION at 3 the
		// two helpers never reach this branch, and any other new version leaves the tables as they
		// are.
		if (newVersion == 2) {
			db.execSQL("drop table tb_message");

			db.execSQL("drop table tb_award");

			db.execSQL("drop table  tb_detail");

			db.execSQL("drop table tb_others");

			db.execSQL("drop table tb_info");

			db.execSQL("CREATE TABLE IF NOT EXISTS tb_message(msgID bigint PRIMARY KEY ,"
					+ "sFromUserID varchar,sMsgText varchar,sType char(1),dtOperateDate varchar ,"
					+ "sBusinessID char(10),sUserProID varchar,imgAvatar varchar)");
			db.execSQL("CREATE TABLE IF NOT EXISTS tb_award( awardID bigint PRIMARY KEY, "
					+ "sUserProID varchar,sBusinessID char(10) ,imgThumbImage varchar ,sType char(1),dtEndDate varchar "
					+ ",sVerificationCode varchar,sMarkedName varchar ,sProductName varchar "
					+ ",sFinshProID varchar ,sSourceFriendID varchar,prizeType varchar)");
			db.execSQL("CREATE TABLE IF NOT EXISTS tb_detail(sUserProID varchar,sBusinessID char(10),sContent varchar)");
			db.execSQL("CREATE TABLE IF NOT EXISTS tb_others( otherID bigint PRIMARY KEY,sContent varchar)");
			db.execSQL("CREATE TABLE IF NOT EXISTS tb_info( infoID integer PRIMARY KEY autoincrement , "
					+ "sUserProID varchar,sBusinessID char(10) ,imgThumbImage varchar ,sType char(1),dtEndDate varchar ,sVerificationCode varchar"
					+ ",sMarkedName varchar ,sProductName varchar ,sFinshProID varchar)");
		}

	}

}
