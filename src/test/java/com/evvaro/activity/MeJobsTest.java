/*
 * Drives the me tab's screens under Robolectric against the test server and checks both what each
 * screen shows and what the server records. The helpers log in, start the home page, switch to the
 * me tab and follow each clicked intent into a built activity. Asynchronous loads are awaited with
 * waitFor, polling until a text view or a list adapter reaches the expected value. act calls the
 * server directly with the logged-in user's token and phone, so state such as redeemed prizes
 * exists before a screen is opened. Each test follows one flow: exchange history and its paging,
 * merchants and their trade filter, feedback, settings, the about page and the version update.
 */
package com.evvaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.LaunchActivity;
import com.evvaro.ScreenTest;
import com.evvaro.activity.settings.SettingAboutActivity;
import com.evvaro.activity.settings.SettingActivity;
import com.evvaro.activity.settings.SettingFunctionActivity;
import com.evvaro.activity.settings.SettingUpdateActivity;
import com.evvaro.constants.Constant;
import com.evvaro.stubserver.StubServer;
import com.evvaro.utils.NetworkUtils;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.PullToRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** The me tab's jobs: exchange history, merchants, feedback, settings, about, update. */
public class MeJobsTest extends ScreenTest {

	/** The home page, once it has logged in again and shows its first tab. */
	private static HomePageActivity startHome() throws Exception {
		// setup() takes the activity through create, start and resume; polling for a non-null,
		// non-empty fragment list keeps callers from looking up tab views before any fragment has
		// been added.
		final HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return home.getSupportFragmentManager().getFragments() != null
						&& home.getSupportFragmentManager().getFragments().size() > 0;
			}
		});
		return home;
	}

	/** The home page of a logged-in user, switched to the me tab as the user does. */
	private HomePageActivity meTab() throws Exception {
		// The login and the city are stored before the home page is built, so its start-up reads
		// them.
		logIn("13800000001");
		UserInfo.setCity(app, "北京");
		HomePageActivity home = startHome();
		home.findViewById(R.id.view_hp_buttom_userinfo).performClick();
		// Idling the main looper runs the work the click queued, so the me tab's views exist when
		// the caller looks them up.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** Clicks a view and builds the screen it starts. */
	private static <T extends BaseActivity> T open(BaseActivity from, int id, Class<T> c) {
		from.findViewById(id).performClick();
		// getNextStartedActivity removes the intent it returns; checking its class fails fast on a
		// wrong target, and passing it to buildActivity hands its extras to the new screen.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(c, next).setup().get();
	}

	private static void waitText(final TextView v, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only an exact match ends the poll, so extra spaces or a longer text keep it
				// waiting.
				return text.equals(v.getText().toString());
			}
		});
	}

	private static void waitCount(final ListView v, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// An exact count, so a list that is already longer than n never satisfies the
				// poll.
				return v.getAdapter().getCount() == n;
			}
		});
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The URL the WebView of the latest (web page) dialog was asked to load. */
	private static String webUrl() {
		// The shadow reports the URL the WebView was asked to load; no page is fetched, so the URL
		// is the only thing that can be checked.
		WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.activity_webView);
		return shadowOf(web).getLastLoadedUrl();
	}

	/** An action sent as the logged-in app sends it. */
	private String act(String path, String... kv) throws Exception {
		// kv is read as key, value pairs: act("validate", "actionName", "encryptCode") puts
		// actionName=encryptCode; an odd count throws on kv[i + 1], and a repeated key overwrites
		// the token or phone put first.
		Map<String, String> p = new HashMap<String, String>();
		p.put("accessToken", UserInfo.getAccessToken(app));
		p.put("telephone", UserInfo.getTelephone(app));
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		String reply = NetworkUtils.getContent("http://203.0.113.1:80/SurpriseShake2.0.0/" + path, p);
		// The reply doubles as the failure message, so a refused action shows the server's answer;
		// success means the literal errorCode "0" appears anywhere in it.
		assertTrue(reply, reply.contains("\"errorCode\":\"0\""));
		return reply;
	}

	/** The first demo user's prize of that product. */
	private StubServer.Award award(String product) {
		// Returns the first match in the map's iteration order, or null; a null makes a caller's
		// .code throw.
		for (StubServer.Award a : server.awards.values()) {
			if (a.product.equals(product) && a.owner.equals(server.user("13800000001").id)) {
				return a;
			}
		}
		return null;
	}

	@Test
	public void exchangedPrizesAreListedNewestFirstAndOpenTheirDetails() throws Exception {
		HomePageActivity home = meTab();
		// redeemed at the shop (its QR code) and as phone credit
		act("validate", "actionName", "encryptCode", "busiID", "1001", "code", award("1001000001").code);
		act("interaction", "actionName", "rechargeFare", "productID", "1004000001", "businessID", "1004", "newTelephone",
				"13900000009");
		UserExchangeActivity a = open(home, R.id.frag_user_excheng, UserExchangeActivity.class);
		ListView list = (ListView) a.findViewById(R.id.user_exchange_gridview);
		// Two rows are expected: row 0 is the phone credit, exchanged last, and row 1 the meal, so
		// the list runs newest first.
		waitCount(list, 2);
		View row = list.getAdapter().getView(0, null, list);
		StubServer.Award fare = award("1004000001");
		assertEquals("10元话费", text(row, R.id.menu_exchange_text_content));
		assertEquals("消费码：" + fare.code, text(row, R.id.menu_exchange_text_number));
		assertEquals("兑换时间：" + fare.opDate, text(row, R.id.menu_exchange_text_time));
		assertEquals("双人套餐", text(list.getAdapter().getView(1, null, list), R.id.menu_exchange_text_content));
		assertEquals(View.GONE, a.findViewById(R.id.exchange_item_null).getVisibility());

		// Clicking the first row starts the details screen with that prize's business and product
		// IDs as extras.
		list.performItemClick(row, 0, 0);
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(PrizeDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1004", details.getStringExtra("businessID"));
		assertEquals("1004000001", details.getStringExtra("productID"));
	}

	@Test
	public void exchangeHistoryLoadsMoreAndAnEmptyPageKeepsTheRows() throws Exception {
		logIn("13800000001");
		// Built directly, without the home page; the "nothing exchanged" picture shows first
		// because this user has no exchanged prizes yet.
		UserExchangeActivity a = Robolectric.buildActivity(UserExchangeActivity.class).setup().get();
		final View none = a.findViewById(R.id.exchange_item_null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return none.getVisibility() == View.VISIBLE;
			}
		});
		// eleven prizes redeemed on eleven days (too many to redeem in distinct seconds here)
		StubServer.User u = server.user("13800000001");
		// Awards 1001 to 1011 get codes code1 to code11, and each opDate is one day later than the
		// one before, so newest first puts code11 at row 0 and code1 last.
		for (int i = 1; i <= 11; i++) {
			StubServer.Award x = new StubServer.Award();
			x.id = 1000 + i;
			x.owner = u.id;
			x.product = "1002000001";
			x.busi = "1002";
			x.code = "code" + i;
			x.state = "exchanged";
			x.opDate = String.format("2015-08-%02d 10:00:00", i);
			server.awards.put(x.id, x);
		}
		ListView list = (ListView) a.findViewById(R.id.user_exchange_gridview);
		// A header refresh with a null view reloads as a pull-down does; the first page holds ten
		// rows, so code1 is left for the next page.
		a.onHeaderRefresh(null);
		waitCount(list, 10);
		assertEquals(View.GONE, none.getVisibility());
		// The load-more brings the eleventh row, the oldest: row 10 shows code1.
		pullUp(a, list);
		waitCount(list, 11);
		assertEquals("消费码：code1", text(list.getAdapter().getView(10, null, list), R.id.menu_exchange_text_number));
		// the next page is empty: the rows stay, without the "nothing exchanged" picture
		pullUp(a, list);
		assertEquals(11, list.getAdapter().getCount());
		assertEquals(View.GONE, none.getVisibility());
	}

	/** Pulls the list up at its end, as the user loads more, until the page has come back. */
	private static void pullUp(BaseActivity a, ListView list) throws Exception {
		// Selecting the last row scrolls the list to its end, so the drag counts as a pull at the
		// footer rather than the header.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		final PullToRefreshView pull = (PullToRefreshView) list.getParent();
		// Dragging from y 400 to y 100 moves the finger up by 300; the refresh flag set right
		// after proves a load started, and the poll waits until it clears when the page has come
		// back.
		touchDrag(pull, 400, 100);
		assertTrue(pull.getRefreshFlag());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !pull.getRefreshFlag();
			}
		});
	}

	@Test
	public void merchantsAreListedByTradeAndTheMerchantPageOpens() throws Exception {
		HomePageActivity home = meTab();
		UserBusinessActivity a = open(home, R.id.frag_user_shoplist, UserBusinessActivity.class);
		ListView list = (ListView) a.findViewById(R.id.user_business_list_gridview);
		// Four merchants for all trades, ordered by their number of prizes, so the beauty shop
		// comes before the restaurant.
		waitCount(list, 4);
		// most prizes first
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("靓颜美妆", text(first, R.id.business_name));
		assertEquals("北京市海淀区中关村大街4号", text(first, R.id.business_add));
		assertEquals("010-62000004", text(first, R.id.business_phone));
		assertEquals("味道小馆", text(list.getAdapter().getView(1, null, list), R.id.business_name));

		// The top bar opens the trade list as a popup window, found through the application's
		// shadow.
		a.findViewById(R.id.user_business_top_click).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView trades = (ListView) popup.getContentView().findViewById(R.id.user_business_typelist);
		// Five rows, the first being the "all categories" entry; the food row's count of 1 matches
		// the single merchant shown after filtering.
		assertEquals(5, trades.getAdapter().getCount());
		assertEquals("全部分类", text(trades.getAdapter().getView(0, null, trades), R.id.business_type_list_name));
		View food = trades.getAdapter().getView(1, null, trades);
		assertEquals("美食酒饮", text(food, R.id.business_type_list_name));
		assertEquals("1", text(food, R.id.business_type_list_num));
		// Choosing a trade reloads the list with that trade's merchants only and writes the
		// trade's name into the top bar.
		trades.performItemClick(food, 1, 1);
		waitCount(list, 1);
		assertEquals("美食酒饮", ((TextView) a.findViewById(R.id.user_business_top_text)).getText().toString());
		assertEquals("味道小馆", text(list.getAdapter().getView(0, null, list), R.id.business_name));

		// "I am a merchant": the fixed page in a web dialog (the WebView is only asked for it)
		home.findViewById(R.id.frag_user_imbusi).performClick();
		assertEquals("http://shop.example/business.html", webUrl());
	}

	@Test
	public void feedbackIsRefusedWhenEmptyAndKeptWhenSent() throws Exception {
		HomePageActivity home = meTab();
		UserSuggestionsActivity a = open(home, R.id.frag_user_suggestions, UserSuggestionsActivity.class);
		EditText text = (EditText) a.findViewById(R.id.settings_suggestion_edittext);
		// Spaces alone count as empty: a toast asks for text and nothing reaches the server.
		text.setText("   ");
		a.findViewById(R.id.settings_suggestion_btn).performClick();
		assertEquals("请写下您的宝贵意见，我们将尽快解决，谢谢！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.feedback.size());

		text.setText(" 希望多些咖啡店 ");
		a.findViewById(R.id.settings_suggestion_btn).performClick();
		// The input is cleared once the server has answered; the stored text is trimmed of its
		// leading and trailing spaces.
		waitText(text, "");
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.feedback.size());
		// Each feedback entry is an array of the user's id followed by the text.
		assertEquals(server.user("13800000001").id, server.feedback.get(0)[0]);
		assertEquals("希望多些咖啡店", server.feedback.get(0)[1]);
	}

	@Test
	public void settingsSwitchPushAndSoundAndClearTheImageCache() throws Exception {
		HomePageActivity home = meTab();
		// the me tab's avatar is kept in the image memory cache
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ImageLoader.getInstance().getMemoryCache().keys().size() > 0;
			}
		});
		SettingActivity a = open(home, R.id.frag_user_settings, SettingActivity.class);
		TextView size = (TextView) a.findViewById(R.id.setting_cache_num);
		// Before clearing, the size reads in KB; afterwards it reads exactly "0K" and the memory
		// cache holds no keys.
		assertTrue(size.getText().toString(), size.getText().toString().endsWith("KB"));
		a.findViewById(R.id.setting_cache).performClick();
		assertEquals("0K", size.getText().toString());
		assertEquals(0, ImageLoader.getInstance().getMemoryCache().keys().size());

		// push off: the push service unregisters, and the next start does not register again
		Switch push = (Switch) a.findViewById(R.id.settings_message);
		assertTrue(push.isChecked());
		push.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The default passed is the opposite of the expected value, so a missing key fails the
		// assertion instead of passing it.
		assertFalse(prefs().getBoolean("activity_receiver", true));
		Robolectric.buildActivity(LaunchActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// A second start leaves the flag off, so the unregistering is kept across launches.
		assertFalse(prefs().getBoolean("activity_receiver", true));
		// the screen shows it off; on again registers
		a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		push = (Switch) a.findViewById(R.id.settings_message);
		assertFalse(push.isChecked());
		// The stored push ID is emptied first, so a non-empty ID afterwards proves that a new
		// registration took place.
		UserInfo.setPushID(app, "");
		push.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs().getBoolean("activity_receiver", false));
		assertFalse(UserInfo.getPushID(app).equals(""));

		Switch sound = (Switch) a.findViewById(R.id.settings_sound);
		sound.performClick();
		// Each click flips the sound flag; the defaults again oppose the expected value, as with
		// the push flag.
		assertFalse(prefs().getBoolean("activity_sound", true));
		sound.performClick();
		assertTrue(prefs().getBoolean("activity_sound", false));
	}

	private android.content.SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	@Test
	public void aboutRatesShowsFunctionsAgreementAndCalls() throws Exception {
		// Settings is built on its own, with no login and no home page.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		SettingAboutActivity a = open(settings, R.id.settings_about, SettingAboutActivity.class);
		a.findViewById(R.id.setting_evaluate).performClick();
		// Rating opens the market details URI for the app's package.
		assertEquals("market://details?id=com.evbelio.main", shadowOf(a).getNextStartedActivity().getDataString());
		open(a, R.id.setting_function, SettingFunctionActivity.class);
		a.findViewById(R.id.setting_protocol).performClick();
		assertEquals("http://www.company.example/xieyi.html", webUrl());
		// The company phone opens the dialer with the number filled in, as ACTION_DIAL, not a
		// direct call.
		a.findViewById(R.id.setting_company_phone).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
		// no app store on the phone
		shadowOf(app).checkActivities(true);
		a.findViewById(R.id.setting_evaluate).performClick();
		assertEquals("您未安装应用商店！", ShadowToast.getTextOfLatestToast());
	}

	/** The latest dialog, once it is a CustomDialog titled 版本升级. */
	private static Dialog updateDialog() throws Exception {
		// Dialogs without a title view, or with another title, are skipped, so the poll ends only
		// on the update dialog.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.findViewById(R.id.title) != null
						&& "版本升级".equals(((TextView) d.findViewById(R.id.title)).getText().toString());
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void aNewerVersionIsOfferedAtStartAndDownloadedFromSettings() throws Exception {
		// The server offers version code 201 with a downloadable file whose bytes are checked
		// after the download.
		server.version.put("verCode", 201);
		server.version.put("downLoadUrl", "app-201.apk");
		server.files.put("app-201.apk", "version 201".getBytes("UTF-8"));
		logIn("13800000001");
		Robolectric.buildActivity(HomePageActivity.class).setup();
		Dialog d = updateDialog();
		// The release notes are the first child of the dialog's content container.
		String notes = ((TextView) ((android.view.ViewGroup) d.findViewById(R.id.content)).getChildAt(0)).getText().toString();
		assertTrue(notes, notes.startsWith("1. 百宝箱支持碎片合成") && notes.contains("此消息将不再提示"));
		// 取消 is remembered: the next start asks no more
		d.findViewById(R.id.negativeButton).performClick();
		assertTrue(prefs().getBoolean("software_update_version", false));
		ShadowDialog.reset();
		startHome();

		// from settings: the notes, then the download and the installer
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		final SettingUpdateActivity a = open(settings, R.id.settings_update_sw, SettingUpdateActivity.class);
		assertEquals("当前版本：2.0.0", ((TextView) a.findViewById(R.id.settings_now_version)).getText().toString());
		TextView button = (TextView) a.findViewById(R.id.settings_update_click_text);
		// The button text changes once the version check has answered, which is the sign to go on.
		waitText(button, "更新软件");
		assertNull("the start-up asked no more", ShadowDialog.getLatestDialog());
		a.findViewById(R.id.settings_update_click).performClick();
		// Confirming the dialog starts the download with a progress dialog; peek leaves the
		// installer intent in place, so it can still be taken and checked below.
		updateDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals(ProgressDialog.class, ShadowDialog.getLatestDialog().getClass());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		assertEquals("application/vnd.android.package-archive", shadowOf(a).getNextStartedActivity().getType());
		// The download is written under the file name from the URL into Constant.cachedir, holding
		// the server's bytes.
		assertEquals("version 201", new String(Files.readAllBytes(new File(Constant.cachedir, "app-201.apk").toPath()), "UTF-8"));

		// the server holds no newer version
		server.version.put("verCode", 200);
		SettingUpdateActivity current = Robolectric.buildActivity(SettingUpdateActivity.class).setup().get();
		waitText((TextView) current.findViewById(R.id.settings_update_click_text), "已经是最新版本了！");
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
	}
}
