/*
 * Exercises the 同城 market tab of the home page against the stub server: browsing by category and
 * sort order, paging, buying with gold, a publisher's page and publishing a prize. openMarket has
 * to run first in every test, since it logs in and fills the controller, home, market and list
 * fields that the other helpers read. addListings writes extra listings straight into the stub
 * server's awards and listings maps before the market opens, so the first page already reflects
 * them. Row values are read both from the adapter's items and from laid-out row views.
 */
package com.evvaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.ScreenTest;
import com.evvaro.activity.user.UserInfoActivity;
import com.evvaro.data.CityWidePrize;
import com.evvaro.fragment.CityWideFragment;
import com.evvaro.stubserver.StubServer;
import com.evvaro.utils.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/** The city-wide market (同城): browse, buy with gold, the publisher's page, publish. */
public class MarketJobsTest extends ScreenTest {
	/**
	 * Filled by openMarket; a second openMarket in one test replaces all four with a new home
	 * page.
	 */
	private ActivityController<HomePageActivity> controller;
	private HomePageActivity home;
	private CityWideFragment market;
	private ListView list;

	/** Logs in, opens the home page on its 同城 tab (located in 北京) and waits for the first page. */
	private void openMarket(String phone) throws Exception {
		logIn(phone);
		// City and coordinates are stored before the home page is built, so the market request has
		// a location and rows can show a distance.
		UserInfo.setCity(app, "北京");
		UserInfo.setLocationX(app, "116.397128");
		UserInfo.setLocationY(app, "39.916527");
		controller = Robolectric.buildActivity(HomePageActivity.class,
				new Intent(app, HomePageActivity.class).putExtra("login", true)).setup();
		home = controller.get();
		tab();
		market = home.citywideFragment;
		list = (ListView) home.findViewById(R.id.citywide_content_listview);
	}

	/** Taps the 同城 item of the bottom bar. */
	private void tab() throws Exception {
		home.findViewById(R.id.view_hp_buttom_citywide).performClick();
		settle();
	}

	/** Picks an entry of the last popup (category or sort order) by its text. */
	private void pick(final int menu, String text) throws Exception {
		waitFor(new Callable<Boolean>() { // the category list may still be on its way
			public Boolean call() {
				// The menu is clicked only while no popup shows, so an open popup is not clicked
				// again on each poll.
				if (!showing()) {
					home.findViewById(menu).performClick();
				}
				return showing();
			}
		});
		ListView l = (ListView) shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.citywide_classify_typelist);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			// A row may be a TextView itself or hold its label under citywide_listitem_name, so
			// both shapes are compared by their text.
			if (text.equals(((TextView) (v instanceof TextView ? v : v.findViewById(R.id.citywide_listitem_name))).getText().toString())) {
				l.performItemClick(v, i, i);
				settle();
				return;
			}
		}
		// No matching entry fails the test with the wanted text as the message.
		throw new AssertionError(text);
	}

	private boolean showing() {
		return shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing();
	}

	private int count() {
		return list.getAdapter().getCount();
	}

	private CityWidePrize row(int i) {
		return (CityWidePrize) list.getAdapter().getItem(i);
	}

	/** The row on screen for position i, as the list lays it out. */
	private View rowView(int i) {
		// Idling around setSelection lets the list lay out the selected row; a ListView only has
		// children for visible positions, so the index is offset by the first visible one, e.g.
		// position 7 with position 5 at the top is child 2.
		shadowOf(Looper.getMainLooper()).idle();
		list.setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** n more listings of the seller's 电影票 (休闲娱乐) at 1..n gold, older than the seeded two. */
	private void addListings(String seller, int n) {
		// For n = 3: awards 901, 902 and 903 at 1, 2 and 3 gold, each listed on the day of the
		// month equal to its number.
		for (int i = 1; i <= n; i++) {
			StubServer.Award a = new StubServer.Award();
			a.id = 900 + i;
			a.owner = seller;
			a.product = "1002000001";
			a.busi = "1002";
			a.getDate = "2015-06-01 10:00:00";
			a.state = "listed";
			server.awards.put(a.id, a);
			StubServer.Listing l = new StubServer.Listing();
			// The listing is keyed by its award's id, the same key buyWithGold and
			// shortGoldIsRefused use to look it up.
			l.award = a.id;
			l.seller = a.owner;
			l.city = "北京";
			l.price = i;
			l.date = String.format("2015-06-%02d 10:00:00", i);
			server.listings.put(l.award, l);
		}
	}

	@Test
	public void browseByCategorySortAndPages() throws Exception {
		addListings("100003", 19);
		openMarket("13800000001");
		// With 19 added and the two seeded listings there are 21, loaded in pages of ten as 10, 20
		// and 21 rows.
		assertEquals(10, count());
		View first = rowView(0);
		assertEquals("电影票", text(first, R.id.citywidelist_item_bussname));
		assertEquals("路人小张", text(first, R.id.citywidelist_item_uname));
		assertEquals("30金币", text(first, R.id.citywidelist_item_prize));
		// In default order row 0 is a seeded listing, shown with seller, price and a distance.
		assertEquals("5.38km", text(first, R.id.citywidelist_item_bussinstance));

		pick(R.id.citywide_classify, "美食酒饮");
		assertEquals(1, count());
		assertEquals("招牌甜品", row(0).getSproductName());
		assertEquals("美食酒饮", text(home.findViewById(R.id.fragment_view_classify), R.id.citywide_classify_text));

		pick(R.id.citywide_classify, "全部分类");
		// Ascending price puts the added listings at 1 to 10 gold on the first page; the second
		// page ends with 19 at row 18, and the third adds the 30-gold listing at row 20 and the
		// end-of-data toast.
		pick(R.id.citywide_sort, "价格从低到高");
		assertEquals("1", row(0).getIgold());
		assertEquals("10", row(9).getIgold());
		market.onFooterRefresh(null);
		settle();
		assertEquals(20, count());
		assertEquals("19", row(18).getIgold());
		market.onFooterRefresh(null);
		settle();
		assertEquals(21, count());
		assertEquals("30", row(20).getIgold());
		assertEquals("已经加载全部数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listKeepsItsPagesFollowsTheTabAndEmpties() throws Exception {
		addListings("100003", 19);
		openMarket("13800000001");
		market.onFooterRefresh(null);
		settle();
		controller.pause().resume(); // a prize's page and back
		controller.pause().resume();
		market.onFooterRefresh(null);
		settle();
		// Equal sizes of the id set and the count show that the resumes added no repeated rows.
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < count(); i++) {
			ids.add(row(i).getAwardID());
		}
		assertEquals(21, count());
		assertEquals(21, ids.size());

		// tapping 同城 again shows every category again, and so does the next pull-down
		pick(R.id.citywide_classify, "美食酒饮");
		// requestsStarted counts the requests begun so far, so the difference counts what tapping
		// the tab started.
		int asked = requestsStarted();
		tab();
		assertEquals(asked + 1, requestsStarted()); // one load, however often the page came back
		assertEquals("全部分类", text(home.findViewById(R.id.fragment_view_classify), R.id.citywide_classify_text));
		assertEquals(10, count());
		market.onHeaderRefresh(null);
		settle();
		// After the tab reset, a pull-down still shows one page of ten from every category.
		assertEquals(10, count());

		// nothing left on the market: a pull-down empties the list
		server.listings.clear();
		market.onHeaderRefresh(null);
		settle();
		assertEquals(0, count());
		assertEquals(View.VISIBLE, home.findViewById(R.id.citywide_null).getVisibility());
	}

	@Test
	public void buyWithGold() throws Exception {
		addListings("100003", 19);
		openMarket("13800000001");
		market.onFooterRefresh(null);
		settle();
		assertEquals(20, count());
		// Row 0 is the seeded 30-gold listing sold by 13800000003.
		CityWidePrize movie = row(0);
		assertEquals("30", movie.getIgold());
		rowView(0).findViewById(R.id.citywidelist_item_btn).performClick();
		assertTrue(home.progressDialog.isShowing()); // until the server answers
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // it flies to the storage, then the row goes
		// The bought row is gone: 20 rows become 19 and none keeps its award id.
		assertEquals(19, count());
		for (int i = 0; i < count(); i++) {
			assertFalse(movie.getAwardID().equals(row(i).getAwardID()));
		}
		// The buyer's gold in UserInfo may arrive later, so it is polled until it reads 170.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "170".equals(UserInfo.getGold(app));
			}
		});
		assertEquals(80, server.user("13800000003").gold);
		// The award passes to the buyer and goes from listed to stored.
		StubServer.Award a = server.awards.get(Long.valueOf(movie.getAwardID()));
		assertEquals("100001", a.owner);
		assertEquals("stored", a.state);
		market.onHeaderRefresh(null);
		settle();
		assertFalse(movie.getAwardID().equals(row(0).getAwardID()));
	}

	@Test
	public void shortGoldIsRefused() throws Exception {
		openMarket("13800000003");
		// 10 gold, set after the market opened, is below the price of the listing being bought.
		server.user("13800000003").gold = 10;
		assertEquals("招牌甜品", row(1).getSproductName());
		rowView(1).findViewById(R.id.citywidelist_item_btn).performClick();
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Refused: both rows stay, neither side's gold changes and the listing's buyer stays
		// empty.
		assertEquals(2, count());
		assertEquals(10, server.user("13800000003").gold);
		assertEquals(100, server.user("13800000002").gold);
		assertEquals("", server.listings.get(Long.valueOf(row(1).getAwardID())).buyer);
	}

	@Test
	public void publisherPageAndFriendRequest() throws Exception {
		// One listing by the logged-in user, which the test expects at row 2, after the two seeded
		// ones.
		addListings("100001", 1);
		openMarket("13800000001");
		rowView(0).findViewById(R.id.citywidelist_item_award).performClick();
		settle();
		FriendInfoAcivity f = Robolectric.buildActivity(FriendInfoAcivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("路人小张", text(f.getWindow().getDecorView(), R.id.friendinfo_textname));
		assertEquals("男", text(f.getWindow().getDecorView(), R.id.friendinfo_sextext));
		assertEquals(server.user("13800000003").inviCode, text(f.getWindow().getDecorView(), R.id.friendinfo_invicodetext));
		// On a non-friend's page the button labelled 添加好友 starts a friend request instead of
		// deleting.
		TextView add = (TextView) f.findViewById(R.id.friendinfo_delfriend);
		assertEquals("添加好友", add.getText().toString());
		add.performClick();
		AddOneActivity one = Robolectric.buildActivity(AddOneActivity.class, shadowOf(f).getNextStartedActivity()).setup().get();
		one.findViewById(R.id.addone_ok).performClick();
		settle();
		assertEquals("好友请求已发送", ShadowToast.getTextOfLatestToast());
		boolean asked = false;
		for (StubServer.Message m : server.messages.values()) {
			// OR-ing over every message passes when any one of them is a type "0" request from
			// 100001 to 100003.
			asked |= m.to.equals("100003") && m.from.equals("100001") && m.type.equals("0");
		}
		assertTrue(asked);

		// a friend's page offers no request; my own listing opens my profile
		rowView(1).findViewById(R.id.citywidelist_item_award).performClick();
		settle();
		f = Robolectric.buildActivity(FriendInfoAcivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("惊喜小李", text(f.getWindow().getDecorView(), R.id.friendinfo_textname));
		// Row 1's seller is already a friend, so the same button is GONE.
		assertEquals(View.GONE, f.findViewById(R.id.friendinfo_delfriend).getVisibility());
		rowView(2).findViewById(R.id.citywidelist_item_award).performClick();
		settle();
		// One's own listing opens the profile screen instead of a friend's page.
		assertEquals(UserInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** Opens the publish screens from the 同城 title bar and picks the prize named so. */
	private PublishInfoActivity choose(String name) throws Exception {
		// The right title-bar button on the 同城 tab opens the chooser of one's own prizes, expected
		// to hold three.
		home.findViewById(R.id.view_hp_titlebar_right).performClick();
		PublishChoosePrizeActivity c = Robolectric.buildActivity(PublishChoosePrizeActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		settle();
		ListView prizes = (ListView) c.findViewById(R.id.citywide_publish_listview);
		assertEquals(3, prizes.getAdapter().getCount());
		for (int i = 0; i < prizes.getAdapter().getCount(); i++) {
			View v = prizes.getAdapter().getView(i, null, prizes);
			// The prize is found by its name; clicking it starts PublishInfoActivity, built here
			// from the recorded intent.
			if (name.equals(text(v, R.id.prize_list_name))) {
				prizes.performItemClick(v, i, i);
				return Robolectric.buildActivity(PublishInfoActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void publishAPrize() throws Exception {
		openMarket("13800000001");
		final PublishInfoActivity p = choose("双人套餐");
		assertEquals("双人套餐", text(p.getWindow().getDecorView(), R.id.publishprize_name));
		((EditText) p.findViewById(R.id.publishprize_price)).setText("100");
		// A price of 100 keeps the button enabled, the highest value this class shows as accepted.
		assertTrue(p.findViewById(R.id.publishprize_button).isEnabled());
		p.findViewById(R.id.publishprize_button).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can
				// still read it after the wait.
				return shadowOf(p).peekNextStartedActivity() != null;
			}
		});
		Intent back = shadowOf(p).getNextStartedActivity();
		assertEquals(HomePageActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0); // back to the open home page

		// Logs in as 13800000002 on a new home page, where the published prize is expected at row
		// 0 under the publisher's nickname.
		openMarket("13800000002");
		assertEquals("双人套餐", row(0).getSproductName());
		assertEquals("100", row(0).getIgold());
		assertEquals("惊喜小王", row(0).getSnickName());
	}

	@Test
	public void offlineChoiceAndPriceLimit() throws Exception {
		openMarket("13800000001");
		// Choosing once while online and closing the page lets the list be saved, so the offline
		// choose still finds three prizes.
		choose("电影票").finish(); // online: the list is kept for offline use
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		PublishInfoActivity p = choose("电影票");
		EditText price = (EditText) p.findViewById(R.id.publishprize_price);
		// 99999999999 is beyond the int range and 101 is one over the limit; both must disable the
		// button with the same error, while 100 in publishAPrize was accepted.
		price.setText("99999999999");
		assertFalse(p.findViewById(R.id.publishprize_button).isEnabled());
		assertEquals("奖品价格不能超过100金币", price.getError().toString());
		price.setText("101");
		assertFalse(p.findViewById(R.id.publishprize_button).isEnabled());
		assertEquals("奖品价格不能超过100金币", price.getError().toString());
	}
}
