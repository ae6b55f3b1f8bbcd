/*
 * Checks the app's SQLite layer on real rows: the schema upgrade, the prize and message helpers
 * and the generic SQLiteTemplate queries. Setup creates both helper singletons and empties their
 * tables, since their databases outlive a single test. Messages are inserted straight through
 * DataHelper.db, and results are read back either through the helpers or with DatabaseUtils counts
 * and queries.
 */
package com.evvaro.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.evvaro.data.MessageData;
import com.evvaro.data.PrizeData;
import com.evvaro.utils.DBMangerUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** zuijingxi.db: the schema, the helpers and SQLiteTemplate on real rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseTest {
	private Application app;
	private SQLiteTemplate template = SQLiteTemplate.getInstance(false);

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Calling getInstance here is what opens the helpers, so their static db fields are set
		// before any test uses them.
		DataHelper.getInstance(app);
		PrizeDataHelper.getInstance(app);
		for (String table : new String[] { "tb_message", "tb_award", "tb_detail", "tb_others" }) {
			DataHelper.db.delete(table, null, null);
		}
		// the helpers are app-wide singletons: under the test runner each may hold its own file
		PrizeDataHelper.db.delete("tb_award", null, null);
	}

	private static void message(String id, String type, String flag) {
		ContentValues cv = new ContentValues();
		cv.put("msgID", id);
		cv.put("sMsgText", "m" + id);
		cv.put("sType", type);
		cv.put("sFlag", flag);
		DataHelper.db.insert("tb_message", null, cv);
	}

	private static PrizeData prize(String id, String type, String finish) {
		PrizeData p = new PrizeData(type);
		p.setAwardID(id);
		p.setsProductName("奖品" + id);
		p.setsVerificationCode("code" + id);
		p.setsFinshProID(finish);
		return p;
	}

	@Test
	public void upgradeFromVersionTwoRebuildsTablesWithFlagColumn() {
		// Opening at version 2 first, then at DB_VERSION, makes SQLiteOpenHelper run the upgrade
		// path on a file that already exists.
		SqliteHelper old = new SqliteHelper(app, "upgrade.db", null, 2);
		SQLiteDatabase db = old.getWritableDatabase();
		db.execSQL("drop table tb_message");
		// An old-style message table without the sFlag column, with one row in it.
		db.execSQL("CREATE TABLE tb_message(msgID bigint PRIMARY KEY, sMsgText varchar)");
		db.execSQL("insert into tb_message values (1, 'old')");
		old.close();
		db = new SqliteHelper(app, "upgrade.db", null, SqliteHelper.DB_VERSION).getWritableDatabase();
		// The upgrade rebuilds the table, so the old row is gone.
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "tb_message"));
		// rawQuery compiles the statement, so a missing sFlag column would throw here.
		Cursor c = db.rawQuery("select sFlag from tb_message", null);
		c.close();
		assertEquals(5, DatabaseUtils.longForQuery(db, "select count(*) from sqlite_master where type='table' and name like 'tb_%'", null));
	}

	@Test
	public void prizesAreSavedReadBackByTypeAndDeleted() {
		PrizeDataHelper helper = PrizeDataHelper.getInstance(app);
		// Id 1 is saved twice, first as a MY prize and then as a FRAG prize with another finish
		// id; the MY read below still finds exactly one prize, named 奖品1.
		helper.savePrize(Arrays.asList(prize("1", PrizeData.MY, ""), prize("2", PrizeData.FRAG, "f1"),
				prize("3", PrizeData.FRAG, "f1"), prize("1", PrizeData.FRAG, "dup")));
		ArrayList<PrizeData> my = helper.getPrize(PrizeDataHelper.GET_my_prize, null);
		assertEquals(1, my.size());
		assertEquals("奖品1", my.get(0).getsProductName());
		assertEquals("code1", my.get(0).getsVerificationCode());
		assertEquals(PrizeData.MY, my.get(0).getPrizeType());
		// Two FRAG prizes share finish id "f1"; a null finish id matches none.
		assertEquals(2, helper.getPrize(PrizeDataHelper.GET_frag_prize_one, "f1").size());
		assertEquals(0, helper.getPrize(PrizeDataHelper.GET_frag_prize_one, null).size());
		// The ids are passed comma-joined; after deleting 1 and 3 only prize 2 is left among the
		// FRAG prizes.
		helper.delPrize("1,3");
		assertEquals(1, helper.getPrize(PrizeDataHelper.GET_frag_prize_all, null).size());
		// "all" removes every row.
		helper.delPrize("all");
		assertEquals(0, DatabaseUtils.queryNumEntries(PrizeDataHelper.db, "tb_award"));
	}

	@Test
	public void messagesAreDeletedByIdsAndLogoutClearsOnlyMessagesAndPrizes() {
		message("12", "5", "n");
		message("15", "6", "n");
		message("20", "5", "n");
		DataHelper.deleteMessage("12,15");
		// group_concat over the one remaining row yields just its id.
		assertEquals("20", DatabaseUtils.stringForQuery(DataHelper.db, "select group_concat(msgID) from tb_message", null));
		template.insert("tb_award", values("awardID", "1", "prizeType", "my"));
		template.insert("tb_others", values("otherID", "1000001", "sContent", "[]"));
		DataHelper.deleteAllTable();
		// Logout clears messages and prizes, but tb_others keeps its row.
		assertEquals(0, DatabaseUtils.queryNumEntries(DataHelper.db, "tb_message") + DatabaseUtils.queryNumEntries(DataHelper.db, "tb_award"));
		assertEquals(1, DatabaseUtils.queryNumEntries(DataHelper.db, "tb_others"));
	}

	@Test
	public void messageOverviewHasSystemAndFriendRequestHeadersThenGifts() {
		// Even with no messages the overview has two header entries; the second carries the
		// empty-list text.
		ArrayList<MessageData> empty = DBMangerUtil.getMessageDatas(true, ">='5'");
		assertEquals(2, empty.size());
		assertEquals("暂无消息", empty.get(1).getsMsgText());
		// Types are compared as strings: " " and "1" sort below "5", so only the rows of type "5"
		// and "7" count as gifts for ">='5'".
		message("1", " ", "y");
		message("3", "1", "n");
		message("4", "5", "n");
		message("5", " ", "n");
		message("6", "7", "y");
		ArrayList<MessageData> list = DBMangerUtil.getMessageDatas(true, ">='5'");
		// Order traced: system message 5 (the newer of 1 and 5), friend request 3, then gifts 6
		// and 4, highest id first.
		assertEquals(Arrays.asList("5", "3", "6", "4"), Arrays.asList(list.get(0).getMsgID(), list.get(1).getMsgID(),
				list.get(2).getMsgID(), list.get(3).getMsgID()));
		assertEquals("n", list.get(1).getsFlag());
		// Exactly the two system messages, ids 1 and 5, have type " ".
		assertEquals(2, DBMangerUtil.getMessageDatas(false, "=' '").size());
	}

	@Test
	public void messagePagesAreReadWithTheirColumnsAndSavedWithTheirFlag() {
		message("1", " ", "y");
		message("3", "1", "n");
		message("4", "5", "n");
		message("5", " ", "n");
		message("6", "7", "y");
		// the latest system message, the latest friend request, then the gifts
		assertEquals("5m5,3m31,6m67,4m45,", rows(DataHelper.getMessage("friendRef", "")));
		// Paging system messages after id 5 gives the older one, 1.
		assertEquals("1m1 ,", rows(DataHelper.getMessage("sysMore", "5")));
		assertEquals("3m31,", rows(DataHelper.getMessage("addFriendRef", "")));
		// saved again with its unread flag
		MessageData gift = DataHelper.getMessage("friendMore", "5").get(0);
		gift.setsFlag("n");
		DataHelper.saveMessage(Arrays.asList(gift), "4");
		// The row of type "5" is message 4, now read back with the flag it was saved with.
		assertEquals("n", DBMangerUtil.getMessageDatas(false, "='5'").get(0).getsFlag());
	}

	/** Each message as id, text and type. */
	private static String rows(List<MessageData> list) {
		String s = "";
		for (MessageData m : list) {
			// Id, text and type run together with no separator, so "3m31," is id 3, text "m3",
			// type "1".
			s += m.getMsgID() + m.getsMsgText() + m.getsType() + ",";
		}
		return s;
	}

	@Test
	public void templateRunsTheAppsQueries() {
		// The count query reads as false at 0 rows and true once a matching row exists.
		assertFalse(template.isExistsBySQL("SELECT COUNT(*) FROM tb_detail WHERE sUserProID =? AND sBusinessID =?", new String[] { "p", "b" }));
		template.insert("tb_detail", values("sUserProID", "p", "sBusinessID", "b", "sContent", "{\"a\":1}"));
		assertTrue(template.isExistsBySQL("SELECT COUNT(*) FROM tb_detail WHERE sUserProID =? AND sBusinessID =?", new String[] { "p", "b" }));

		assertFalse(template.isExistsByField("tb_others", "otherID", "1000001"));
		template.insert("tb_others", values("otherID", "1000001", "sContent", "[1]"));
		template.updateById("tb_others", "otherID", "1000001", values("sContent", "[2]"));
		assertTrue(template.isExistsByField("tb_others", "otherID", "1000001"));
		// the friend list is read back as FriendFragment does it: column index handed to the mapper
		SQLiteTemplate.RowMapper<String> column = new SQLiteTemplate.RowMapper<String>() {
			@Override
			public String mapRow(Cursor cursor, int index) {
				// The mapper gets the column index from the template; with select * the "[2]"
				// result shows it points at sContent.
				return cursor.getString(index);
			}
		};
		assertEquals("[2]", template.queryForObject(column, "select * from tb_others where otherID='1000001'", null));
		// No matching row gives null, not an exception.
		assertNull(template.queryForObject(column, "select * from tb_others where otherID='1000002'", null));

		message("7", "5", "n");
		template.execSQL("UPDATE tb_message SET sFlag = 'y' WHERE msgID = 7");
		assertEquals("y", DatabaseUtils.stringForQuery(DataHelper.db, "select sFlag from tb_message", null));
		template.deleteByField("tb_message", "msgID", "7");
		assertEquals(0, DatabaseUtils.queryNumEntries(DataHelper.db, "tb_message"));

		// faults are logged, not thrown
		template.execSQL("UPDATE no_table SET a = 1");
		assertNull(template.queryForList(column, "select * from no_table", null));
		// SQLiteDatabase.insert reports a failed insert as -1.
		assertEquals(-1, template.insert("no_table", values("a", "1")));
	}

	private static ContentValues values(String... pairs) {
		ContentValues cv = new ContentValues();
		// Names and values alternate; an odd count throws ArrayIndexOutOfBoundsException on the
		// last name.
		for (int i = 0; i < pairs.length; i += 2) {
			cv.put(pairs[i], pairs[i + 1]);
		}
		return cv;
	}
}
