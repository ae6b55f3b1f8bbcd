/*
 * Drives the home page's shake tab end to end under Robolectric against the stub server inherited
 * from ScreenTest. Each test logs a user in, sets the city, starts HomePageActivity, then taps
 * views, fires sensor events or location fixes and waits for dialogs, texts or server state. The
 * helpers poll with waitFor because replies arrive from other threads, and eggTurns advances the
 * main looper's clock past the egg animation so the delayed shake request goes out. Server plans
 * and stub user fields such as gold, harvest and signDays are set before the action they affect,
 * and the @After step stops the energy timer between tests.
 */
package com.evvaro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evbelio.main.R;
import com.evvaro.ScreenTest;
import com.evvaro.activity.HomePageActivity;
import com.evvaro.activity.MyActivity;
import com.evvaro.activity.ShakeGetcityActivity;
import com.evvaro.activity.ShowGameActivity;
import com.evvaro.data.PrizeData;
import com.evvaro.dialog.CustomProgressDialog;
import com.evvaro.dialog.GoldDialog;
import com.evvaro.dialog.PrizeOtherDialog;
import com.evvaro.stubserver.StubServer;
import com.evvaro.utils.NetworkUtils;
import com.evvaro.utils.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The shake tab's jobs (choose the city, shake, sign in, energy, activities, game) through the home page. */
public class ShakeJobsTest extends ScreenTest {
	/**
	 * Set by each test before it calls the helpers that read it, waitForText and
	 * waitUntilTabsMayChange.
	 */
	private HomePageActivity home;
	/**
	 * Kept so a test can pause and resume the same home page.
	 */
	private ActivityController<HomePageActivity> controller;

	/** The geocoder places every fix in 广州. */
	@Implements(Geocoder.class)
	public static class InGuangzhou {
		/**
		 * Returns one address with locality 广州 whatever the coordinates, so any city the app
		 * derives from a fix is fixed for the test.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address a = new Address(Locale.CHINA);
			a.setLocality("广州");
			return Collections.singletonList(a);
		}
	}

	/**
	 * Runs after every test, so a timer started by one test's home page does not go on into the
	 * next.
	 */
	@After
	public void stopEnergyTimer() {
		// its thread runs while harvestPercent is not -1
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("harvestPercent", "-1").commit();
	}

	/** The home page on the shake tab, the user logged in. */
	private HomePageActivity home(String phone, String city) throws Exception {
		// Login and city are stored before the activity is built, so they are in place when setup
		// runs its lifecycle.
		logIn(phone);
		UserInfo.setCity(app, city);
		// setup() takes the activity through create, start and resume before the controller is
		// kept.
		controller = Robolectric.buildActivity(HomePageActivity.class,
				new Intent(app, HomePageActivity.class).putExtra("login", true)).setup();
		return controller.get();
	}

	/** Waits until the latest dialog shows, holding the view id. */
	private static Dialog shown(final int id) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// A dialog counts only if it is the latest, is showing and contains the id; the id
				// tells apart the prize, friend and refusal dialogs.
				return d != null && d.isShowing() && d.findViewById(id) != null;
			}
		});
		// Read again after the wait, giving the dialog that passed the check.
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	private void waitForText(final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(home.findViewById(id)));
			}
		});
	}

	private void waitUntilTabsMayChange() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls the shake fragment's getState until it returns true; the tests wait on it
				// before tapping the egg again or switching tabs.
				return home.shakeFragment.getState();
			}
		});
	}

	/** The egg turns 1.5 s, on the main looper's clock, before the shake is sent. */
	private static void eggTurns() {
		// idleFor moves the main looper's clock forward 1500 ms and runs every task that falls
		// due, including the delayed shake request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}

	private static void fix(LocationManager lm) {
		// The fix is tagged with the best enabled provider for a blank Criteria, so it reaches
		// listeners registered on that provider; its coordinates do not matter under InGuangzhou.
		Location l = new Location(lm.getBestProvider(new Criteria(), true));
		l.setLongitude(113.26);
		l.setLatitude(23.13);
		shadowOf(lm).simulateLocation(l);
	}

	@Test
	@Config(shadows = InGuangzhou.class)
	public void chosenCityShowsAndIsShaken() throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(true);
		home = home("13800000001", "北京");
		// The tap only records the intent to start the city picker, so the picker is built from
		// that intent by hand.
		home.findViewById(R.id.id_image_location_img).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		final ShakeGetcityActivity cities = Robolectric.buildActivity(ShakeGetcityActivity.class, next).setup().get();
		final ListView list = (ListView) cities.findViewById(R.id.shake_getcity_list);
		// The fix is sent after the picker exists, so its location request receives it.
		fix(lm);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Ready when the list has three rows and the located-city text ends in 广州, the
				// geocoder's answer.
				return list.getAdapter().getCount() == 3 && text(cities.findViewById(R.id.shake_city_auto_text)).endsWith("广州");
			}
		});
		// the located city is offered, the chosen one kept until a city is tapped
		assertEquals("北京", UserInfo.getCity(app));
		// Row 2 is built straight from the adapter; its alphabet header reads S.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("S", text(row.findViewById(R.id.alpha)));
		list.performItemClick(row, 2, 2);
		assertEquals("上海", UserInfo.getCity(app));
		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
		// The picker's result is delivered to the home page by hand so its result handling runs
		// and the location text updates.
		shadowOf(home).receiveResult(next, Activity.RESULT_OK, null);
		assertEquals("上海", text(home.findViewById(R.id.id_tv_location_text)));

		// the next shake draws from 上海's prizes though the phone is in 广州
		server.planShake("2001000001");
		home.findViewById(R.id.eggs_main).performClick();
		eggTurns();
		// A second fix arrives after the egg has turned, yet the award name comes from the planned
		// product of the chosen city.
		fix(lm);
		assertEquals("海上咖啡拿铁一杯", text(shown(R.id.prizedialog_award_btn).findViewById(R.id.id_tv_award_name)));
	}

	@Test
	public void shakeWinsAPrizeOrAFriendForGold() throws Exception {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is registered with the shadow sensor manager so the app's shake
		// listener has a sensor to attach to.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		// the phone's location is off
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
		home = home("13800000001", "北京");
		StubServer.User me = server.user("13800000001");
		// Plans the outcomes of the next two shakes in order: the product first, then a friend
		// card.
		server.planShake("1001000001", "friend");

		// shaking the phone: a prize of the city for 10 gold, put in storage
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 19, 3, 9.8f }).build());
		// the main thread is not held while the egg turns: nothing is sent before it has
		settle();
		// 200 is the stub user's starting gold; it drops only once eggTurns lets the request go.
		assertEquals(200, me.gold);
		eggTurns();
		Dialog d = shown(R.id.prizedialog_award_btn);
		assertEquals("味道小馆双人套餐一份", text(d.findViewById(R.id.id_tv_award_name)));
		assertEquals("体验店：味道小馆", text(d.findViewById(R.id.id_tv_award_business_name)));
		// One shake costs 10 gold: 200 becomes 190.
		assertEquals(190, me.gold);
		StubServer.Award won = server.awards.lastEntry().getValue();
		// Owner, product and state are compared as one joined string, so a failure shows all three
		// together.
		assertEquals(me.id + " 1001000001 stored", won.owner + " " + won.product + " " + won.state);
		// The gold label is updated from the reply off the main thread, hence the wait.
		waitForText(R.id.id_shake_gold_text, "190");
		// "查看奖品" opens the storage tab
		waitUntilTabsMayChange();
		d.findViewById(R.id.prizedialog_award_btn).performClick();
		assertFalse(d.isShowing());
		assertEquals(7002, home.fragmentID);

		// tapping the egg: a stranger of the city, asked to be a friend
		home.findViewById(R.id.main_bottom_shake).performClick();
		// Back on the shake tab, a tap on the egg shakes just as the sensor event did.
		home.findViewById(R.id.eggs_main).performClick();
		eggTurns();
		d = shown(R.id.prizedialog_addfriend_btn);
		assertEquals("昵称:路人小张  性别:男", text(d.findViewById(R.id.id_tv_award_name)));
		d.findViewById(R.id.prizedialog_addfriend_btn).performClick();
		final Dialog card = d;
		// The card closes after the friend request has been sent, so waiting for that keeps the
		// message check from running too early.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !card.isShowing();
			}
		});
		StubServer.Message asked = server.messages.lastEntry().getValue();
		// The request goes from the user to the owner of the planned card, with type 0.
		assertEquals(me.id + " " + server.user("13800000003").id + " 0", asked.from + " " + asked.to + " " + asked.type);
		assertEquals("好友请求已发送", ShadowToast.getTextOfLatestToast());

		// the server refuses a shake it can't charge: nothing won, the gold shown as it is
		me.gold = 5;
		// Gold is lowered on the stub user behind the app's back, so the app still sends this
		// shake and the server refuses it.
		waitUntilTabsMayChange();
		// Counted now so the end of the test can show that no award was added.
		int awards = server.awards.size();
		home.findViewById(R.id.eggs_main).performClick();
		eggTurns();
		d = shown(R.id.dialog_cancel);
		// The refusal dialog has no award name view.
		assertEquals(null, d.findViewById(R.id.id_tv_award_name));
		// The label takes the server's 5 from the refusal reply.
		waitForText(R.id.id_shake_gold_text, "5");
		d.findViewById(R.id.dialog_cancel).performClick();
		// then the app itself stops at less than 10 gold
		home.findViewById(R.id.eggs_main).performClick();
		// With the app now holding 5 gold, its own not-enough dialog is already showing right
		// after the tap.
		d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof PrizeOtherDialog && d.isShowing());
		assertEquals("金币不够啦", text(d.findViewById(R.id.dialog_shakeothers_title)));
		assertEquals(awards, server.awards.size());
		assertEquals(5, me.gold);
	}

	private static Object js(Object bridge, String method, String... args) throws Exception {
		// Finds the bridge method by name with either no parameters or one String, the two
		// signatures used here; setAccessible lets the public method be invoked when the bridge's
		// class itself is not public.
		Method m = bridge.getClass().getMethod(method, args.length == 0 ? new Class<?>[0] : new Class<?>[] { String.class });
		m.setAccessible(true);
		// The String array is passed as the argument array itself, so an empty one means a call
		// with no arguments.
		return m.invoke(bridge, (Object[]) args);
	}

	/** What app/sign.html does with the bridge's data: the signIn action at the page's server URL. */
	private String pageSignsIn(Object bridge) throws Exception {
		InputStream in = app.getAssets().open("app/sign.html");
		String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		// Takes the server URL from the page's script, so the request goes where the page would
		// send it.
		Matcher url = Pattern.compile("SERVER = \"(.*?)\"").matcher(page);
		assertTrue(url.find() && page.contains("actionName=signIn"));
		// getInitData returns comma-separated token, phone, city and more; only the first three
		// are sent.
		String[] init = ((String) js(bridge, "getInitData")).split(",");
		Map<String, String> p = new HashMap<String, String>();
		p.put("accessToken", init[0]);
		p.put("telephone", init[1]);
		p.put("city", init[2]);
		p.put("actionName", "signIn");
		// The reply's responseData holds the outcome: a gold amount, or a prize as JSON.
		return JSON.parseObject(NetworkUtils.getContent(url.group(1), p)).getString("responseData");
	}

	@Test
	public void signInPageReportsGoldOrAPrize() throws Exception {
		home = home("13800000001", "北京");
		StubServer.User me = server.user("13800000001");
		ImageView icon = (ImageView) home.findViewById(R.id.id_image_signIn);
		// The icon's resource shows whether today's sign-in is done: shake_qiandao before,
		// shake_yiqiandao after.
		assertEquals(R.drawable.shake_qiandao, shadowOf(icon.getDrawable()).getCreatedFromResId());
		icon.performClick();
		Dialog page = home.shakeFragment.dialog;
		assertTrue(page.isShowing());
		// jsobj is the name under which the page's script sees the bridge.
		Object bridge = shadowOf(home.shakeFragment.webView).getJavascriptInterface("jsobj");
		// Expected: token, phone, city, 10, then the screen's width and height in pixels.
		assertEquals(me.token + ",13800000001,北京,10," + home.dm.widthPixels + "," + home.dm.heightPixels,
				js(bridge, "getInitData"));

		// day one: gold, shown once the page closes
		String gold = pageSignsIn(bridge);
		assertEquals("5", gold);
		js(bridge, "signInResult", gold);
		// The page sends its result first and close second; the page dialog is gone after close.
		js(bridge, "signInResult", "close");
		assertFalse(page.isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof GoldDialog && d.isShowing());
		assertEquals("+5", text(d.findViewById(R.id.dialog_gift_title)));
		assertEquals("00", UserInfo.getiSign(app));
		// Starting gold 200 plus the 5 from signing in gives 205.
		waitForText(R.id.id_shake_gold_text, "205");
		// The signed-in icon is checked after the same home page is paused and resumed.
		controller.pause().resume();
		assertEquals(R.drawable.shake_yiqiandao, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// the seventh day of a streak: a prize of the city, shown at once
		me.lastSign = LocalDate.now().minusDays(1).toString();
		// Signed yesterday with six days before it, today's sign-in is the seventh of the streak.
		me.signDays = 6;
		icon.performClick();
		String prize = pageSignsIn(bridge);
		// Only the result is sent, with no close, and the page still closes with the prize shown
		// at once.
		js(bridge, "signInResult", prize);
		assertFalse(page.isShowing());
		d = shown(R.id.prizedialog_award_btn);
		assertEquals(JSON.parseObject(prize).getString("sShowTitle"), text(d.findViewById(R.id.id_tv_award_name)));
		assertEquals(me.id, server.awards.lastEntry().getValue().owner);
		// The prize day adds no gold, so it stays at 205.
		assertEquals(205, me.gold);
	}

	@Test
	public void energyRewardOnceTheHourIsFull() throws Exception {
		home = home("13800000001", "北京");
		StubServer.User me = server.user("13800000001");
		// 戳我 appears once the energy bar is full.
		waitForText(R.id.id_tv_enery_click, "戳我");
		// The full bar is 3600.
		assertEquals(3600, ((ProgressBar) home.findViewById(R.id.id_progress_energy)).getProgress());
		// The server's full harvest time, kept to restore after the refused claim.
		long full = me.harvest;
		int awards = server.awards.size();

		// the server's hour is not full yet: nothing won, the wait closed
		me.harvest = System.currentTimeMillis();
		// With harvest set to now, the server sees no full hour and refuses the claim.
		home.findViewById(R.id.id_tv_enery_click).performClick();
		Dialog d = shown(R.id.dialog_cancel);
		assertEquals(null, d.findViewById(R.id.id_tv_award_name));
		// Every dialog shown so far is checked, so no progress dialog may still be showing after
		// the reply.
		for (Dialog p : ShadowDialog.getShownDialogs()) {
			assertFalse(p instanceof CustomProgressDialog && p.isShowing());
		}
		d.findViewById(R.id.dialog_cancel).performClick();

		// Restoring the old harvest time makes the hour full again.
		me.harvest = full;
		home.findViewById(R.id.id_tv_enery_click).performClick();
		shown(R.id.prizedialog_award_btn);
		for (Dialog p : ShadowDialog.getShownDialogs()) {
			assertFalse(p instanceof CustomProgressDialog && p.isShowing());
		}
		assertEquals(awards + 1, server.awards.size());
		// A successful claim moves the server's harvest time forward.
		assertTrue(me.harvest > full);
		// After a claim the label turns into a timer instead of 戳我.
		waitForText(R.id.id_tv_enery_click, "00:01");
	}

	@Test
	public void todaysActivitiesOpenWithTheToken() throws Exception {
		home = home("13800000001", "北京");
		TextView badge = (TextView) home.findViewById(R.id.id_tv_activity);
		// The badge shows the count of new activities, one here.
		assertEquals("1", text(badge));
		home.findViewById(R.id.id_image_activity).performClick();
		assertEquals(View.GONE, badge.getVisibility());
		// The seen state is stored under newActivity as today's date, &&, and 0.
		assertEquals(LocalDate.now() + "&&0", PreferenceManager.getDefaultSharedPreferences(app).getString("newActivity", ""));
		MyActivity acts = Robolectric.buildActivity(MyActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) acts.findViewById(R.id.activity_content_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		// Tapping the first of the two activities opens its page in a dialog.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Dialog page = ShadowDialog.getLatestDialog();
		assertEquals("周末摇一摇，双倍惊喜", text(page.findViewById(R.id.view_two_titlebar_title)));
		// The page URL carries the activity id and the user's access token as query parameters.
		assertEquals(server.url() + StubServer.ROOT + "file/page.html?activity=2&accessToken=" + UserInfo.getAccessToken(app),
				shadowOf((WebView) page.findViewById(R.id.activity_webView)).getLastLoadedUrl());
	}

	@Test
	public void gameOpensTheLoginsGameUrl() throws Exception {
		home = home("13800000001", "北京");
		home.findViewById(R.id.id_image_game).performClick();
		// The game icon only records the intent, so ShowGameActivity is built from it.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ShowGameActivity.class.getName(), next.getComponent().getClassName());
		ShowGameActivity game = Robolectric.buildActivity(ShowGameActivity.class, next).setup().get();
		// The web view is added at run time as the layout's first child.
		WebView web = (WebView) ((ViewGroup) game.findViewById(R.id.activity_showgame_layout)).getChildAt(0);
		assertEquals(server.url() + StubServer.ROOT + "file/game.html", shadowOf(web).getLastLoadedUrl());
	}

	/** Calls the page's bridge as a WebView does, on a thread of its own with no Looper. */
	private static Object fromPage(final Object bridge, final String method, final String... args) throws Exception {
		// A new single-thread executor per call, shut down in finally; get() blocks until the
		// bridge method returns and rethrows any failure wrapped in an ExecutionException.
		ExecutorService page = Executors.newSingleThreadExecutor();
		try {
			return page.submit(new Callable<Object>() {
				public Object call() throws Exception {
					return js(bridge, method, args);
				}
			}).get();
		} finally {
			page.shutdown();
		}
	}

	@Test
	public void turntablePageGetsTheLocationAndOpensAPrize() throws Exception {
		home = home("13800000001", "北京");
		// The turntable fragment is added to the content container directly, and
		// executePendingTransactions commits it at once.
		home.getSupportFragmentManager().beginTransaction().add(R.id.main_fragment_content, new TurntableFragment()).commit();
		home.getSupportFragmentManager().executePendingTransactions();
		settle();
		// Its web view is the first child of webviewlayout, and the bridge is the object
		// registered there as jsobj.
		Object bridge = shadowOf((WebView) ((ViewGroup) home.findViewById(R.id.webviewlayout)).getChildAt(0)).getJavascriptInterface("jsobj");
		// the location the app holds is returned while a new fix is sought
		UserInfo.setLocationX(app, "116.47");
		UserInfo.setLocationY(app, "39.99");
		// The answer joins longitude, latitude and city with no separators: 116.47 and 39.99 give
		// 116.4739.99.
		assertEquals("经纬度：116.4739.99城市北京", fromPage(bridge, "callbacktojs"));
		// the prize the page hands over opens its details, on the main thread
		fromPage(bridge, "showPrize", "{\"errorCode\":\"0\",\"responseData\":[{\"sUserProID\":\"7\"}]}");
		// showPrize hands the work to the main looper, so it is idled before the started activity
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		// sUserProID 7 from the JSON reaches the details intent inside a PrizeData.
		assertEquals("7", ((PrizeData) shadowOf(home).getNextStartedActivity().getSerializableExtra("prizeData")).getsUserProID());
	}
}
