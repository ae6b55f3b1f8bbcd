/*
 * Drives the start screens under Robolectric against ScreenTest's stub server. Each screen is
 * built from the intent that the screen before it started, and the home page is built by home,
 * which waits until a fragment has been chosen. The timed steps of the splash and the festival
 * page are passed by advancing the main looper's clock 2 s. The login at start is steered by
 * pointing the evvaro.server property at the stub, at a closed port or at a socket that never
 * answers.
 */
package com.evvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.activity.AddfriendSelectActivity;
import com.evvaro.activity.HomePageActivity;
import com.evvaro.activity.PublishChoosePrizeActivity;
import com.evvaro.activity.user.LoginActivity;
import com.evvaro.fragment.CityWideFragment;
import com.evvaro.fragment.FriendFragment;
import com.evvaro.fragment.ShakeFragment;
import com.evvaro.fragment.StrageOptimizeFragment;
import com.evvaro.fragment.UserFragment;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.BottomItemView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.concurrent.Callable;

/** The start: first run, splash and festival page, re-login at start, the home page's tabs and the login gate. */
public class StartJobsTest extends ScreenTest {

	/** Builds the screen an activity started, as the system would. */
	private static Activity next(Activity from) throws Exception {
		// Precondition: from has started an activity. getNextStartedActivity consumes that intent,
		// so a second call for the same start returns null.
		Intent i = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
				.setup().get();
	}

	private static HomePageActivity home(Intent intent) throws Exception {
		// waitFor runs the main looper for up to 20 s until the page has chosen a fragment, which
		// the tests then assert on.
		final HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return home.currentFragment != null;
			}
		});
		return home;
	}

	@Test
	public void firstRunShowsTheIntroThenTheSplashLeadsToTheHomePage() throws Exception {
		// Fresh preferences hold no firststart flag, so the launcher opens the intro, finishes
		// itself and writes the flag as false.
		Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Activity intro = next(launch);
		assertTrue(intro instanceof IntroActivity);
		assertTrue(launch.isFinishing());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("firststart", true));

		// the user swipes to the fourth page and taps it
		ViewPager pager = (ViewPager) intro.findViewById(R.id.intro_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// Index 3 is the last of the four pages.
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		// The pager also keeps the neighbouring pages as children, so every child is clicked;
		// afterwards the intro must be finishing.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
		}
		assertTrue(intro.isFinishing());
		Activity splash = next(intro);
		assertTrue(splash instanceof LaunchActivity);
		// The splash starts nothing at once; advancing the clock 2 s lets its delayed start run.
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		HomePageActivity home = (HomePageActivity) next(splash);
		assertTrue(home.currentFragment instanceof ShakeFragment && home.currentFragment.isVisible());
	}

	/** The date check reads System.currentTimeMillis in these two classes: let the test's clock answer it. */
	@Test
	@Config(instrumentedPackages = { "com.evvaro.LaunchActivity", "com.evvaro.AdvertisementActivity" })
	public void theFestivalPageShowsOnItsDatesOnly() throws Exception {
		// With the flag already false, the intro is skipped.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firststart", false).commit();
		// The clock is set to a morning within the festival's dates, so after 2 s the launcher
		// opens AdvertisementActivity.
		SystemClock.setCurrentTimeMillis(LocalDateTime.of(2026, 10, 3, 9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
		Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Activity festival = next(launch);
		assertTrue(festival instanceof AdvertisementActivity);
		// The first content child is the image; its shadow tells which drawable resource it was
		// created from.
		ImageView image = (ImageView) ((ViewGroup) festival.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.nationday, shadowOf(image.getDrawable()).getCreatedFromResId());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(next(festival) instanceof HomePageActivity);

		// On a day outside those dates, the launcher goes straight to the home page.
		SystemClock.setCurrentTimeMillis(LocalDateTime.of(2026, 10, 8, 9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
		launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(next(launch) instanceof HomePageActivity);
	}

	@Test
	public void theHomePageLogsInAgainAtStart() throws Exception {
		// The server's copy of the user gets 321 gold after the login, so reading 321 back shows
		// that the home page logged in again at start.
		logIn("13800000001");
		server.user("13800000001").gold = 321;
		home(new Intent());
		assertTrue(UserInfo.getUser(app));
		assertEquals("321", UserInfo.getGold(app));

		// server unreachable: the user stays logged in
		ServerSocket s = new ServerSocket(0);
		System.setProperty("evvaro.server", "http://127.0.0.1:" + s.getLocalPort());
		s.close();
		home(new Intent());
		assertTrue(UserInfo.getUser(app));
		// Restored so that the later steps reach the stub again.
		System.setProperty("evvaro.server", server.url());

		// the server refuses (password changed elsewhere): a guest, sent to log in for a locked tab
		server.user("13800000001").password = "654321";
		HomePageActivity home = home(new Intent());
		// The refused login logs the user out, so the friends tab now leads to LoginActivity.
		assertFalse(UserInfo.getUser(app));
		home.findViewById(R.id.view_hp_buttom_friend).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aTabTappedWhileTheLoginAtStartIsPendingIsIgnored() throws Exception {
		logIn("13800000001");
		// a server that takes the login request and answers nothing until it closes
		ServerSocket s = new ServerSocket(0);
		// The socket stays open, so its backlog accepts the connection but nothing ever answers,
		// and the login stays pending while the taps below are made.
		System.setProperty("evvaro.server", "http://127.0.0.1:" + s.getLocalPort());
		final HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
				new Intent().putExtra("homepage_friend", 7004)).setup().get();
		// Both taps come before any fragment has been chosen and must change nothing.
		home.findViewById(R.id.view_hp_buttom_userinfo).performClick();
		home.findViewById(R.id.main_bottom_shake).performClick();
		// Closing the socket ends the pending request. The user stays logged in, as with an
		// unreachable server, and the page opens on the friends tab that the extra named.
		s.close();
		System.setProperty("evvaro.server", server.url());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return home.currentFragment != null;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.currentFragment instanceof FriendFragment && home.currentFragment.isVisible());
		assertFalse(home.isFinishing());
	}

	@Test
	public void aTabBadgeShowsACountAfterTheNewMessageDot() throws Exception {
		HomePageActivity home = home(new Intent());
		TextView badge = (TextView) home.findViewById(R.id.view_hp_buttom_friend).findViewById(R.id.view_hp_item_numtext);
		float size = badge.getTextSize();
		// The dot is set first and then the count 3; the count must show with the text size the
		// badge had before the dot and with a wrap-content width.
		home.bottomView.setItemNewMsg(7004, BottomItemView.POINT_NEW_MESSAGE);
		home.bottomView.setItemNewMsg(7004, 3);
		assertEquals("3", badge.getText().toString());
		assertEquals(size, badge.getTextSize(), 0);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, badge.getLayoutParams().width);
	}

	@Test
	public void aGuestIsSentToLogInForTheLockedTabs() throws Exception {
		// No logIn here, and ScreenTest gives each test its own database, so the user is a guest.
		// Each locked tab gets a fresh home page because the tap finishes the page.
		for (int id : new int[] { R.id.view_hp_buttom_storage, R.id.view_hp_buttom_friend, R.id.view_hp_buttom_citywide }) {
			HomePageActivity home = home(new Intent());
			home.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			assertTrue(home.isFinishing());
		}
		HomePageActivity home = home(new Intent());
		// The user tab and the shake tab both open for a guest, and switching back hides the user
		// fragment.
		home.findViewById(R.id.view_hp_buttom_userinfo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.currentFragment instanceof UserFragment && home.currentFragment.isVisible());
		home.findViewById(R.id.main_bottom_shake).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.currentFragment instanceof ShakeFragment && home.currentFragment.isVisible());
		assertFalse(home.userFragment.isVisible());

		// the back key asks for a second press before leaving
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void everyTabOpensForALoggedInUser() throws Exception {
		logIn("13800000001");
		// a location fix, as LaunchActivity stores it (the storage list reads it)
		UserInfo.setLocationX(app, "116.40");
		UserInfo.setLocationY(app, "39.91");
		// as after giving prizes to a friend: the home page opens on the friends tab
		HomePageActivity home = home(new Intent().putExtra("homepage_friend", 7004));
		assertTrue(home.currentFragment instanceof FriendFragment);
		// The placeholder content view is hidden once a fragment is shown.
		assertFalse(home.findViewById(R.id.main_fragment_content_init).isShown());
		// Each row holds the bottom bar button, the fragment class it must show, the title bar
		// text, and the activity that the title bar's right button starts, or null where that
		// button is not tapped.
		Object[][] tabs = { { R.id.view_hp_buttom_storage, StrageOptimizeFragment.class, "百宝箱", null },
				{ R.id.view_hp_buttom_citywide, CityWideFragment.class, "同城", PublishChoosePrizeActivity.class },
				{ R.id.view_hp_buttom_friend, FriendFragment.class, "好友", AddfriendSelectActivity.class },
				{ R.id.view_hp_buttom_userinfo, UserFragment.class, "我的", null },
				{ R.id.main_bottom_shake, ShakeFragment.class, "最惊喜", null } };
		for (Object[] tab : tabs) {
			// Kept to check that the switch hides the fragment shown before.
			com.evvaro.fragment.BaseFragment before = home.currentFragment;
			home.findViewById((Integer) tab[0]).performClick();
			// Idling lets the posted fragment switch run before the checks.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(((Class<?>) tab[1]).isInstance(home.currentFragment));
			assertTrue(home.currentFragment.isVisible() && home.currentFragment.getView().isShown());
			assertFalse(before.isVisible());
			assertEquals(tab[2], ((TextView) home.findViewById(R.id.view_hp_titlebar_title)).getText().toString());
			if (tab[3] != null) {
				home.findViewById(R.id.view_hp_titlebar_right).performClick();
				assertEquals(((Class<?>) tab[3]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			}
		}
		// No tab sent the logged-in user to LoginActivity, so the page is not finishing.
		assertFalse(home.isFinishing());
	}
}
