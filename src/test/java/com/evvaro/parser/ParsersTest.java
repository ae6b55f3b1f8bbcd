package com.evvaro.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;

import com.evvaro.data.AddContacts;
import com.evvaro.data.BusActivityData;
import com.evvaro.data.BusinessinfoData;
import com.evvaro.data.CityData;
import com.evvaro.data.CityWidePrize;
import com.evvaro.data.CityWideType;
import com.evvaro.data.FriendAwardData;
import com.evvaro.data.GiveFriendOnlyData;
import com.evvaro.data.MessageData;
import com.evvaro.data.PrizeData;
import com.evvaro.data.PrizeFileData;
import com.evvaro.db.DataHelper;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.AddFriendComparator;
import com.evvaro.view.CityComparator;
import com.evvaro.view.GiveFriendComparator;
import com.evvaro.view.PinYinComparator;
import com.evvaro.view.PinYinComparatorPrize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The parsers on replies shaped as the server sends them, and the comparators that sort their lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParsersTest {
	private Activity activity;

	private static String ok(String data) {
		return "{\"errorCode\":\"0\",\"errorMsg\":\"成功\",\"responseData\":" + data + "}";
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).get();
		DataHelper.getInstance(activity.getApplicationContext());
		DataHelper.db.delete("tb_message", null, null);
		DataHelper.db.delete("tb_others", null, null);
		UserInfo.setAccessToken(activity, "T1");
	}

	@Test
	public void envelopeHandsOverDataOnlyForCodeZero() {
		StringParser parser = new StringParser();
		assertEquals("[1,2]", parser.parseJSON(ok("[1,2]")));
		assertNull(parser.parseJSON("{\"errorCode\":\"123\",\"errorMsg\":\"金币不足\",\"responseData\":\"\"}"));
		assertEquals("123", parser.errorCode);
		assertEquals("金币不足", parser.errorMsg);
		assertNull(parser.parseJSON(""));
		assertEquals("9004", parser.errorCode);
		StoragePrizeParser list = new StoragePrizeParser();
		assertNull(list.parseJSON(null));
		assertEquals("9004", list.errorCode);
		assertEquals(0, list.parseJSON(ok("[]")).size());
	}

	@Test
	public void storedPrizesKeepFinishedProductIdAndGetSortKeys() {
		ArrayList<PrizeData> list = new StoragePrizeParser().parseJSON(ok("[{\"awardID\":\"1\",\"sProductName\":\"星巴克咖啡\","
				+ "\"sLocationX\":\"116397128\",\"sLocationY\":\"39916527\",\"sFinshProID\":\"p9\",\"timeOut\":\"7\"},"
				+ "{\"awardID\":\"2\",\"sProductName\":\"【限时】蛋糕\",\"sLocationX\":\"116\",\"sLocationY\":\"39\"},"
				+ "{\"awardID\":\"3\"}]"));
		assertEquals("p9", list.get(0).getsFinshProID());
		assertEquals("116397128", list.get(0).getsLocationX());
		assertEquals("X", list.get(0).getSortKey());
		assertEquals("", list.get(1).getsFinshProID());
		assertEquals("【", list.get(1).getSortKey());
		assertEquals("", list.get(2).getSortKey());
	}

	@Test
	public void activityUrlsGetTheTokenEachOnItsOwn() {
		ArrayList<BusActivityData> list = new ActivityParser(activity).parseJSON(ok("[{\"sActivityUrl\":\"http://h/a?x=1\"},"
				+ "{\"sActivityTitle\":\"无链接\"},{\"sActivityUrl\":\"http://h/b\"}]"));
		assertEquals("http://h/a?x=1&accessToken=T1", list.get(0).getUrl());
		assertEquals("", list.get(1).getUrl());
		assertEquals("http://h/b?accessToken=T1", list.get(2).getUrl());
	}

	@Test
	public void messagesAreStoredAndStartIdsRecorded() {
		String reply = ok("[{\"msgID\":\"10\",\"sMsgText\":\"系统通知\",\"dtOperateDate\":\"2024-05-01 10:00:00\",\"sFromUserID\":\"0\",\"sType\":\" \",\"sFlag\":\"n\"},"
				+ "{\"msgID\":\"11\",\"sMsgText\":\"张三请求加好友\",\"dtOperateDate\":\"2024-05-01 11:00:00\",\"sFromUserID\":\"u2\",\"sType\":\"1\",\"sFlag\":\"n\"},"
				+ "{\"msgID\":\"12\",\"sMsgText\":\"礼物\",\"dtOperateDate\":\"2024-05-01 12:00:00\",\"sFromUserID\":\"u3\",\"sType\":\"5\",\"sFlag\":\"n\","
				+ "\"imgAvatar\":\"http://img/a.png?accessToken=old\"}]");
		ArrayList<MessageData> list = new MessageParser(activity).parseJSON(reply);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals(3, list.size());
		assertEquals("http://img/a.png?accessToken=T1", list.get(2).getImgAvatar());
		assertEquals("10", prefs.getString("sysStartID", ""));
		assertEquals("11", prefs.getString("addFriendStartID", ""));
		assertEquals("12", prefs.getString("friendStartID", ""));
		assertTrue(prefs.getBoolean("sysMsgToast", false) && prefs.getBoolean("afMsgToast", false) && prefs.getBoolean("msgToast", false));
		assertEquals(3, DatabaseUtils.queryNumEntries(DataHelper.db, "tb_message"));
		// the same reply again holds nothing new
		new MessageParser(activity).parseJSON(reply);
		assertFalse(prefs.getBoolean("sysMsgToast", true) || prefs.getBoolean("afMsgToast", true) || prefs.getBoolean("msgToast", true));
		assertEquals(3, DatabaseUtils.queryNumEntries(DataHelper.db, "tb_message"));
		// a notice without msgID fails the reply, and the transaction is ended
		try {
			new MessageParser(activity).parseJSON(reply.replace("\"msgID\":\"10\",", ""));
			fail();
		} catch (NullPointerException e) {
			assertFalse(DataHelper.db.inTransaction());
		}
	}

	@Test
	public void friendsAreGroupedAndRepliesCachedInOneRow() {
		String row = "{\"sFriendID\":\"%s\",\"sNickName\":\"%s\",\"sMarkedName\":\"%s\",\"imgThumbImage\":\"%s\",\"sUserProID\":\"%s\"}";
		String reply = ok("[" + String.format(row, "f1", "小王", "王五", "http://i/1.png", "p1") + ","
				+ String.format(row, "f1", "小王", "王五", "http://i/2.png", "p2") + ","
				+ String.format(row, "f2", "123abc", " ", "", "p3") + "]");
		ArrayList<FriendAwardData> friends = new FriendAwardParser().parseJSON(reply);
		assertEquals(2, friends.size());
		assertEquals(2, friends.get(0).getsAwards().size());
		assertEquals("W", friends.get(0).getSortKey());
		assertEquals("123abc", friends.get(1).getsMarkedName());
		assertEquals("●", friends.get(1).getSortKey());
		assertEquals(0, friends.get(1).getsAwards().size());
		new FriendAwardParser().parseJSON(ok("[]"));
		ArrayList<PrizeFileData> files = new PrizeFileParser().parseJSON(ok("[{\"busiTrade\":\"美食\",\"count\":\"3\"}]"));
		assertEquals("3", files.get(0).getCount());
		assertEquals(2, DatabaseUtils.queryNumEntries(DataHelper.db, "tb_others"));
		assertEquals("[]", DatabaseUtils.stringForQuery(DataHelper.db, "select sContent from tb_others where otherID=1000001", null));
	}

	@Test
	public void otherListsReadTheServerFields() {
		ArrayList<CityWideType> types = new CityWideTypeParser().parseJSON(ok("[{\"busiTrade\":\"美食\",\"count\":\"12\"}]"));
		assertEquals("美食", types.get(0).getBusiTrade());
		assertEquals(12, Integer.parseInt(types.get(0).getCount()));
		ArrayList<CityWidePrize> prizes = new CityWidePrizeParser().parseJSON(ok("[{\"awardID\":\"5\",\"slocation_X\":\"116397128\","
				+ "\"igold\":\"30\",\"sproductName\":\"电影票\",\"dtOperateDate\":\"2024-05-01 10:00:00\"}]"));
		assertEquals("116397128", prizes.get(0).getSlocation_X());
		assertEquals("30", prizes.get(0).getIgold());
		ArrayList<BusinessinfoData> shops = new BusinessinfoParser().parseJSON(ok("[{\"sBusinessName\":\"店\",\"sAddress\":\"长安街1号\",\"sTelephone\":\"010-1\"}]"));
		assertEquals("长安街1号", shops.get(0).getBusinessAdd());
		assertEquals("010-1", shops.get(0).getBusinessPhone());
		CityWideUserParser user = new CityWideUserParser();
		assertNull(user.parseJSON(ok("\"1\"")));
		assertEquals("阿明", user.parseJSON(ok("{\"snickName\":\"阿明\",\"isex\":\"1\"}")).getSnickName());
	}

	@Test
	public void friendsSortWithDotFirstAndEqualKeysCompareEqual() {
		ArrayList<GiveFriendOnlyData> friends = new GiveFriendOnlyParser().parseJSON(ok("[{\"sFriendID\":\"1\",\"sMarkedName\":\"\",\"sNickName\":\"赵六\"},"
				+ "{\"sFriendID\":\"2\",\"sMarkedName\":\"1号\",\"sNickName\":\"x\"},{\"sFriendID\":\"3\",\"sMarkedName\":\"amy\",\"sNickName\":\"y\"}]"));
		assertEquals("●AZ", friends.get(0).getSortKey() + friends.get(1).getSortKey() + friends.get(2).getSortKey());

		GiveFriendOnlyData g = new GiveFriendOnlyData();
		g.setSortKey("●");
		assertEquals(0, new GiveFriendComparator().compare(g, g));
		FriendAwardData f = new FriendAwardData();
		f.setSortKey("●");
		assertEquals(0, new PinYinComparator().compare(f, f));
		PrizeData p = new PrizeData();
		p.setSortKey("【");
		assertEquals(0, new PinYinComparatorPrize().compare(p, p));
		CityData c = new CityData("北京");
		c.setSortKey("●");
		assertEquals(0, new CityComparator().compare(c, c));
		AddContacts a = new AddContacts("李四", "13900000000");
		a.setSortKey("●");
		assertEquals(0, new AddFriendComparator().compare(a, a));
	}
}
