/*
 * Drives the friends tab of the home page and the screens it opens against the stub server from
 * ScreenTest: the friend list, a friend's details, giving and asking for prizes, a friend's prize
 * pages, and adding a friend. Each screen is built from the intent the previous one recorded, read
 * with next, so a test walks the screens in the order a user would. Tests edit the stub server's
 * friends maps directly, both to seed data and to make a request fail, and restore them
 * afterwards. waitFor with filled, or settle, lets background requests finish before rows are
 * read. offline cuts the network for the rest of the test.
 */
package com.evvaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.ScreenTest;
import com.evvaro.fragment.FriendFragPrizeFragment;
import com.evvaro.stubserver.StubServer;
import com.evvaro.utils.UpdateState;
import com.evvaro.view.PullToRefreshView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The friends jobs as a user runs them from the home page's friends tab, against the stub server. */
public class FriendJobsTest extends ScreenTest {

	/** The home page (as after logging in) switched to the friends tab, its list loaded. */
	private ActivityController<HomePageActivity> friendsTab() throws Exception {
		// The tab click starts the friends request, and waitFor then blocks until at least one
		// friend row exists, so a page that can show no friend would never satisfy it;
		// friendsListOfflineWithoutACopy therefore builds the page itself and calls settle.
		ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class,
				new Intent(app, HomePageActivity.class).putExtra("login", true)).setup();
		home.get().findViewById(R.id.view_hp_buttom_friend).performClick();
		waitFor(filled(home.get(), R.id.frient_listview, 1));
		return home;
	}

	/** The first friend's prizes page, opened from the friends tab, its trades loaded. */
	private FriendPrizeActivity firstFriendsPrizes() throws Exception {
		HomePageActivity home = friendsTab().get();
		// The prize strip of row 0 opens that friend's prizes, and the helper waits until the
		// trades grid holds a row.
		row(home, R.id.frient_listview, 0).findViewById(R.id.friend_award_tablayout).performClick();
		FriendPrizeActivity prizes = next(home, FriendPrizeActivity.class);
		waitFor(filled(prizes, R.id.frag_storage_friend_gridview, 1));
		return prizes;
	}

	/** The fragments page of a friend's prizes page. */
	private static FriendFragPrizeFragment fragmentsPage(FriendPrizeActivity prizes) {
		// Uses FragmentPagerAdapter's tag format "android:switcher:" + pager id + ":" + item id,
		// which finds the fragment of item 1, the second page of the friend_prize_content pager.
		return (FriendFragPrizeFragment) prizes.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.friend_prize_content + ":1");
	}

	/** Whether the list or grid with that id holds at least n rows. */
	private static Callable<Boolean> filled(final Activity a, final int id, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The view and adapter are checked for null because the condition is polled while
				// the screen may still be building them; returning false keeps polling going
				// instead of throwing.
				AdapterView<?> v = (AdapterView<?>) a.findViewById(id);
				return v != null && v.getAdapter() != null && v.getAdapter().getCount() >= n;
			}
		};
	}

	private static View row(Activity a, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		// A null convertView makes the adapter inflate a fresh row, so clicks and reads act on
		// that row's own views, independent of what the list has laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// Searching from the decor view finds an id anywhere in the activity's window.
		return text(a.getWindow().getDecorView(), id);
	}

	/** The activity the given one started last, built and shown. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the shadow's queue, so two calls of next
		// on one activity read successive launches; the class check fails early when another
		// screen was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private void offline() {
		// With no active network info the connectivity manager reports no connection, and nothing
		// here restores it.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Drags the pull-to-refresh view down (refresh) or up (load more) as a finger does. */
	private static PullToRefreshView drag(Activity a, int id, boolean down) {
		PullToRefreshView v = (PullToRefreshView) a.findViewById(id);
		// A pull down moves from 100 to 700 and a pull up from 700 to 100; callers read
		// getRefreshFlag on the returned view to see whether a refresh is still running.
		touchDrag(v, down ? 100 : 700, down ? 700 : 100);
		return v;
	}

	private List<StubServer.Message> messages(String to, String type) {
		List<StubServer.Message> l = new ArrayList<StubServer.Message>();
		// Keeps every stored message whose recipient id and type string both match; the order
		// follows the map's iteration.
		for (StubServer.Message m : server.messages.values()) {
			if (m.to.equals(to) && m.type.equals(type)) {
				l.add(m);
			}
		}
		return l;
	}

	@Test
	public void friendsListByInitialsAndItsOfflineCopy() throws Exception {
		// Friendship is kept on both sides, so each user is put in the other's map, giving 100001
		// two friends in this test.
		server.users.get("100001").friends.put("100003", "");
		server.users.get("100003").friends.put("100001", "");
		logIn("13800000001");
		HomePageActivity home = null;
		// the second pass has no network: the list is rebuilt from its local copy
		for (int pass = 0; pass < 2; pass++) {
			if (pass == 1) {
				offline();
			}
			home = friendsTab().get();
			View li = row(home, R.id.frient_listview, 0), zhang = row(home, R.id.frient_listview, 1);
			assertEquals(2, ((AdapterView<?>) home.findViewById(R.id.frient_listview)).getAdapter().getCount());
			assertEquals("J", text(li, R.id.alpha));
			assertEquals("惊喜小李", text(li, R.id.friend_name));
			// Only award1 is visible for the first friend, while the second friend shows the
			// none_award marker instead.
			assertEquals(View.VISIBLE, li.findViewById(R.id.friend_award1).getVisibility());
			assertEquals(View.INVISIBLE, li.findViewById(R.id.friend_award2).getVisibility());
			assertEquals("L", text(zhang, R.id.alpha));
			assertEquals("路人小张", text(zhang, R.id.friend_name));
			assertEquals(View.VISIBLE, zhang.findViewById(R.id.none_award).getVisibility());
			// the letter bar: touching L selects the first friend under L
			View bar = home.findViewById(R.id.myLetterListView);
			// A single ACTION_DOWN at x 1 and at 12.5/27 of the bar's height, the middle of the
			// thirteenth of 27 equal bands; the check below expects it to select row 1.
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 12.5f / 27, 0));
			assertEquals(1, ((ListView) home.findViewById(R.id.frient_listview)).getSelectedItemPosition());
		}
		// a friend's prizes need the network
		row(home, R.id.frient_listview, 0).findViewById(R.id.friend_award_tablayout).performClick();
		// The second pass left the network off, so the click yields the no-network toast instead
		// of opening the prizes page.
		assertEquals("请保证网络通畅", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void friendsListOfflineWithoutACopy() throws Exception {
		logIn("13800000001");
		offline();
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
				new Intent(app, HomePageActivity.class).putExtra("login", true)).setup().get();
		home.findViewById(R.id.view_hp_buttom_friend).performClick();
		// settle is used instead of waitFor, since with no saved copy and no network no row can
		// arrive.
		settle();
		// a pull ends at once, with a word why nothing came
		assertFalse(drag(home, R.id.frient_list_refresh, true).getRefreshFlag());
		assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, home.findViewById(R.id.friend_item_null).getVisibility());
	}

	@Test
	public void friendDetailsRemarkAndDelete() throws Exception {
		logIn("13800000001");
		final ActivityController<HomePageActivity> home = friendsTab();
		row(home.get(), R.id.frient_listview, 0).findViewById(R.id.frag_friend_name).performClick();
		final FriendInfoAcivity info = next(home.get(), FriendInfoAcivity.class);
		assertEquals("惊喜小李", text(info, R.id.friendinfo_textname));
		assertEquals("女", text(info, R.id.friendinfo_sextext));

		info.findViewById(R.id.friendinfo_name).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Confirming the dialog while its field is empty only shows a toast, so the same dialog is
		// used for the next attempt; its EditText is the first child of the content group.
		dialog.findViewById(R.id.positiveButton).performClick();
		assertEquals("备注名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) ((ViewGroup) dialog.findViewById(R.id.content)).getChildAt(0)).setText("李子");
		dialog.findViewById(R.id.positiveButton).performClick();
		settle();
		assertEquals("李子", text(info, R.id.friendinfo_textname));
		// The server keeps the remark as the value under 100002 in 100001's friends map, so the
		// change is checked there as well as on screen.
		assertEquals("李子", server.users.get("100001").friends.get("100002"));
		// a second remark in the same visit
		info.findViewById(R.id.friendinfo_name).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) dialog.findViewById(R.id.content)).getChildAt(0)).setText("李二");
		dialog.findViewById(R.id.positiveButton).performClick();
		settle();
		assertEquals("李二", text(info, R.id.friendinfo_textname));
		assertEquals("李二", server.users.get("100001").friends.get("100002"));
		// back on the list, the new remark shows
		home.pause().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(row(home.get(), R.id.frient_listview, 0), R.id.friend_name).equals("李二");
			}
		});

		// a friend's page offers to delete them
		View del = info.findViewById(R.id.friendinfo_delfriend);
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return info.isFinishing();
			}
		});
		assertEquals("已删除好友", ShadowToast.getTextOfLatestToast());
		// Only 100002's side is checked on the server after the deletion.
		assertFalse(server.users.get("100002").friends.containsKey("100001"));
		assertTrue(UpdateState.getFriendListState(app));
		home.pause().resume();
		// 100002 was 100001's only friend here, so the resumed list is expected to show its empty
		// view.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return home.get().findViewById(R.id.friend_item_null).getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void giveSeveralPrizes() throws Exception {
		logIn("13800000001");
		HomePageActivity home = friendsTab().get();
		row(home, R.id.frient_listview, 0).findViewById(R.id.frag_friend_name).performClick();
		FriendInfoAcivity info = next(home, FriendInfoAcivity.class);
		info.findViewById(R.id.friendinfo_give).performClick();
		ChoosePrizeActivity choose = next(info, ChoosePrizeActivity.class);
		// The chooser is expected to offer at least three prizes; settle lets remaining work
		// finish before the first click.
		waitFor(filled(choose, R.id.give_choose_listview, 3));
		settle();

		choose.findViewById(R.id.chooseprize_button).performClick();
		assertEquals("请选择礼物", ShadowToast.getTextOfLatestToast());
		AdapterView<?> list = (AdapterView<?>) choose.findViewById(R.id.give_choose_listview);
		List<String> chosen = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			View v = row(choose, R.id.give_choose_listview, i);
			// Picks rows 0 and 1 and keeps their names to match against the server's messages
			// later; the counter then reads 2 out of 10.
			list.performItemClick(v, i, i);
			chosen.add(text(v, R.id.prize_list_name));
		}
		assertEquals("(2/10)", text(choose, R.id.chooseprize_buttonnum_tv));
		// refused while no longer friends: the wait ends with the server's word
		String remark = server.users.get("100001").friends.remove("100002");
		choose.findViewById(R.id.chooseprize_button).performClick();
		settle();
		// The progress dialog has to be closed even though the request failed.
		assertFalse(choose.progressDialog.isShowing());
		assertEquals("只能赠送给好友", ShadowToast.getTextOfLatestToast());
		server.users.get("100001").friends.put("100002", remark);
		choose.findViewById(R.id.chooseprize_button).performClick();
		// The wait ends once the latest dialog is showing with a positive button labelled 下次再来,
		// the dialog that follows a successful gift.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.positiveButton) != null
						&& "下次再来".equals(text(d.getWindow().getDecorView(), R.id.positiveButton));
			}
		});
		// the friend owns them now, with a message for each
		List<StubServer.Message> gifts = messages("100002", "8");
		// Two gifts give two type "8" messages for 100002, each naming one of the chosen products
		// through its product id.
		assertEquals(2, gifts.size());
		for (StubServer.Message m : gifts) {
			assertTrue(chosen.contains(server.products.get(m.product).name));
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// The dialog's positive button starts the home page with homepage_friend set to 7004.
		Intent back = shadowOf(choose).getNextStartedActivity();
		assertEquals(HomePageActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(7004, back.getIntExtra("homepage_friend", 0));

		// offline the list is the copy kept when it was loaded
		offline();
		// Rebuilding the chooser offline from the same intent must give the same count and first
		// name, which shows it was filled from what the online load saved.
		ChoosePrizeActivity again = Robolectric.buildActivity(ChoosePrizeActivity.class, choose.getIntent()).setup().get();
		assertEquals(list.getAdapter().getCount(), ((AdapterView<?>) again.findViewById(R.id.give_choose_listview)).getAdapter().getCount());
		assertEquals(text(row(choose, R.id.give_choose_listview, 0), R.id.prize_list_name),
				text(row(again, R.id.give_choose_listview, 0), R.id.prize_list_name));
	}

	@Test
	public void browseAFriendsPrizesAndAskForOne() throws Exception {
		logIn("13800000001");
		FriendPrizeActivity prizes = firstFriendsPrizes();
		AdapterView<?> trades = (AdapterView<?>) prizes.findViewById(R.id.frag_storage_friend_gridview);
		assertEquals("美食酒饮(1)", text(row(prizes, R.id.frag_storage_friend_gridview, 0), R.id.storage_friend_file_text));
		// Opening trade 0 starts the trade's own page, which loads that trade's prizes.
		trades.performItemClick(row(prizes, R.id.frag_storage_friend_gridview, 0), 0, 0);
		FriendPrizeActivityNextActivity trade = next(prizes, FriendPrizeActivityNextActivity.class);
		waitFor(filled(trade, R.id.frag_storage_friend_gridview, 1));
		View prize = row(trade, R.id.frag_storage_friend_gridview, 0);
		assertEquals("招牌甜品", text(prize, R.id.storage_my_list_title));
		assertEquals("兑换倒计时：9天", text(prize, R.id.storage_my_list_time));
		prize.findViewById(R.id.storage_my_list).performClick();

		// ask for it: the friend gets the request
		PrizeDetailsActivity details = next(trade, PrizeDetailsActivity.class);
		settle();
		TextView ask = (TextView) details.findViewById(R.id.exchange_prize);
		// For a friend's prize the action button reads 索要, and clicking it opens the text box used
		// below.
		assertEquals("索要", ask.getText().toString());
		ask.performClick();
		((EditText) details.findViewById(R.id.ask_for_award_text_layout_edit)).setText("送我吧");
		details.findViewById(R.id.ask_for_award_text_layout_submit).performClick();
		settle();
		assertEquals("索要请求已发送，金币+5", ShadowToast.getTextOfLatestToast());
		// The ask reaches 100002 as a type "5" message from 100001 for product 1001000002,
		// carrying the typed words.
		StubServer.Message m = messages("100002", "5").get(0);
		assertEquals("100001", m.from);
		assertEquals("1001000002", m.product);
		assertTrue(m.text.contains("送我吧"));

		// the friend's fragments; without network a refresh keeps them
		((ViewPager) prizes.findViewById(R.id.friend_prize_content)).setCurrentItem(1);
		waitFor(filled(prizes, R.id.frag_storage_frag_gridview, 1));
		assertEquals("口红碎片（3/3）", text(row(prizes, R.id.frag_storage_frag_gridview, 0), R.id.storage_frag_list_title));
		offline();
		// onHeaderRefresh is called directly instead of dragging; offline it is expected to leave
		// the loaded row in place.
		fragmentsPage(prizes).onHeaderRefresh(null);
		assertEquals("口红碎片（3/3）", text(row(prizes, R.id.frag_storage_frag_gridview, 0), R.id.storage_frag_list_title));
	}

	@Test
	public void moreOfAFriendsPrizesBeforeAnyCameAndOffline() throws Exception {
		logIn("13800000001");
		FriendPrizeActivity prizes = firstFriendsPrizes();
		// Waiting on the fragments grid too ensures that page is loaded before the network is cut
		// later on.
		waitFor(filled(prizes, R.id.frag_storage_frag_gridview, 1));
		// a trade's first page fails (no longer friends); more, once friends again, brings its prizes
		String remark = server.users.get("100001").friends.remove("100002");
		((AdapterView<?>) prizes.findViewById(R.id.frag_storage_friend_gridview)).performItemClick(null, 0, 0);
		FriendPrizeActivityNextActivity trade = next(prizes, FriendPrizeActivityNextActivity.class);
		settle();
		server.users.get("100001").friends.put("100002", remark);
		// A footer refresh on the still empty list, once the friendship is back, is expected to
		// bring the first prizes.
		trade.onFooterRefresh(null);
		waitFor(filled(trade, R.id.frag_storage_friend_gridview, 1));

		// offline, pulling the friend's fragments for more ends at once and keeps them
		offline();
		assertFalse(drag(prizes, R.id.frag_storage_frag_refresh, false).getRefreshFlag());
		assertTrue(filled(prizes, R.id.frag_storage_frag_gridview, 1).call());
		// on a page opened offline none came: more has no place to start from
		FriendPrizeActivity again = Robolectric.buildActivity(FriendPrizeActivity.class, prizes.getIntent()).setup().get();
		// This page was built offline and never got fragments; there is no assertion, so the test
		// passes as long as the footer refresh returns without throwing.
		fragmentsPage(again).onFooterRefresh(null);
	}

	@Test
	public void addAFriendFromTheTitleBar() throws Exception {
		logIn("13800000001");
		HomePageActivity home = friendsTab().get();
		home.findViewById(R.id.view_hp_titlebar_right).performClick();
		AddfriendSelectActivity select = next(home, AddfriendSelectActivity.class);
		select.findViewById(R.id.addfriend_addone_btn).performClick();
		// With the field empty the add button only shows a toast and starts nothing.
		assertEquals("请输入手机号或最惊喜号", ShadowToast.getTextOfLatestToast());
		select.findViewById(R.id.addfriend_select_phone).performClick();
		// The phone choice opens the contacts screen that AddFriendTest covers.
		assertEquals(AddFriendActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());

		// by the other's public number
		((EditText) select.findViewById(R.id.addfriend_addone_edittext)).setText(server.users.get("100003").inviCode);
		select.findViewById(R.id.addfriend_addone_btn).performClick();
		AddOneActivity one = next(select, AddOneActivity.class);
		((EditText) one.findViewById(R.id.addone_message)).setText("我是小王");
		one.findViewById(R.id.addone_ok).performClick();
		settle();
		assertTrue(one.isFinishing());
		assertEquals("好友请求已发送", ShadowToast.getTextOfLatestToast());
		// Exactly one type "0" message reaches 100003, sent by 100001 with the typed greeting.
		List<StubServer.Message> requests = messages("100003", "0");
		assertEquals(1, requests.size());
		assertEquals("100001", requests.get(0).from);
		assertTrue(requests.get(0).text.contains("我是小王"));
	}
}
