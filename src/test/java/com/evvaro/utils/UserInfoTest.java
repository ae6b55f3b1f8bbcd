/*
 * Two Robolectric tests drive the static UserInfo methods and check the results through the
 * application's default SharedPreferences and the latest toast. The first test logs in with a user
 * parsed from a login JSON reply, reads each stored field back, checks the once-a-day activity
 * count and the city and openID rules, and then logs out and checks the defaults. Its steps must
 * stay in order, because each assert reads what the earlier calls wrote. The second test checks
 * the phone and password validators and the toast each rejection shows.
 */
package com.evvaro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.evvaro.data.UserData;
import com.evvaro.db.DataHelper;
import com.evvaro.parser.UserParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** What login stores in the preferences, read back as the screens read it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserInfoTest {

	@Test
	public void loginIsStoredAndLogoutClearsIt() {
		Application app = RuntimeEnvironment.getApplication();
		DataHelper.getInstance(app);
		// The parser takes the fields under responseData into the UserData, and the values are
		// kept as strings.
		UserData user = new UserParser().parseJSON("{\"errorCode\":\"0\",\"errorMsg\":\"登录成功\",\"responseData\":"
				+ "{\"accessToken\":\"tok\",\"iGold\":\"120\",\"iSign\":\"0\",\"inviCode\":\"8001\",\"sNickName\":\"小明\","
				+ "\"sTelephone\":\"13912345678\",\"imgAvatar\":\"http://i/a.png\",\"iMsgSum\":\"3\",\"iSex\":\"1\","
				+ "\"sUserID\":\"u1\",\"harvestPercent\":\"2\",\"gameUrl\":\"http://g\",\"aCount\":\"4\"}}");
		UserInfo.AddUserInfo(app, user, "secret1");
		assertTrue(UserInfo.getUser(app));
		assertEquals("13912345678", UserInfo.getTelephone(app));
		assertEquals("tok", UserInfo.getAccessToken(app));
		assertEquals("120", UserInfo.getGold(app));
		// iMsgSum is stored as the string "3" and read back as the int 3.
		assertEquals(3, UserInfo.getiMsgSum(app));
		assertEquals(120, UserInfo.getHarvestPercent(app));
		assertEquals("secret1", UserInfo.getPasswd(app));
		String today = TimeUtils.getStringDateShort();
		// The key holds today's short date, then "&&", then aCount, so a login on a day like
		// 2024-05-02 stores "2024-05-02&&4".
		assertEquals(today + "&&4", PreferenceManager.getDefaultSharedPreferences(app).getString("newActivity", ""));
		// a second login the same day keeps the day's first count
		user.setaCount("9");
		UserInfo.AddUserInfo(app, user, "secret1");
		assertEquals(today + "&&4", PreferenceManager.getDefaultSharedPreferences(app).getString("newActivity", ""));
		// third-party users are identified by their openID
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("openID", "wx-9").commit();
		// Once openID is set, getTelephone gives it instead of the stored 13912345678.
		assertEquals("wx-9", UserInfo.getTelephone(app));
		UserInfo.setCity(app, " ");
		UserInfo.setCity(app, "北京");
		UserInfo.setCity(app, "");
		// The empty city written after 北京 leaves 北京 in place.
		assertEquals("北京", UserInfo.getCity(app));

		// After logout every getter gives its default: "" for phone and token, "000" for gold, -1
		// for harvest percent and 0 for messages. The phone reads "" even though openID was set
		// above.
		UserInfo.DelUserInfo(app);
		assertFalse(UserInfo.getUser(app));
		assertEquals("", UserInfo.getTelephone(app));
		assertEquals("", UserInfo.getAccessToken(app));
		assertEquals("000", UserInfo.getGold(app));
		assertEquals(-1, UserInfo.getHarvestPercent(app));
		assertEquals(0, UserInfo.getiMsgSum(app));
	}

	@Test
	public void phoneAndPasswordRules() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(UserInfo.VerifyPhone(app, "13912345678"));
		// A number starting 129 is rejected, and the toast asks for a correct phone number.
		assertFalse(UserInfo.VerifyPhone(app, "12912345678"));
		assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
		// An empty number gets its own toast, saying the number must not be empty.
		assertFalse(UserInfo.VerifyPhone(app, ""));
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(UserInfo.VerifyPasswd(app, "abcdef"));
		// Six letters pass and three fail, and the failure's toast is UserInfo.passwdHint.
		assertFalse(UserInfo.VerifyPasswd(app, "abc"));
		assertEquals(UserInfo.passwdHint, ShadowToast.getTextOfLatestToast());
	}
}
