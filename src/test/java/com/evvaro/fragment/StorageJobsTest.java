/*
 * Drives the storage tab and the prize screens of the home page against the stub server from
 * ScreenTest. storage logs ME in, stores a location and opens the tab; win makes prizes by calling
 * the server's shake action directly; details opens a prize from the list and builds its details
 * activity from the recorded intent. Lists are read by building each adapter row through rows and
 * are waited on by count or text, since loading finishes off the main thread. The home field is
 * shared: details reuses an open home page or makes one, and later steps of a test read it again.
 */
package com.evvaro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.ScreenTest;
import com.evvaro.SurpriseApplication;
import com.evvaro.activity.HomePageActivity;
import com.evvaro.activity.PrizeDetailImagesActivity;
import com.evvaro.activity.PrizeDetailSubbranchActivity;
import com.evvaro.activity.PrizeDetailsActivity;
import com.evvaro.activity.PrizeGiveFriendActivity;
import com.evvaro.adapter.StoragePrizeFragAdapter;
import com.evvaro.adapter.StoragePrizeFriendAdapter;
import com.evvaro.adapter.StoragePrizeFriendFileAdapter;
import com.evvaro.adapter.StoragePrizeFriendFragAdapter;
import com.evvaro.adapter.StoragePrizeMyAdapter;
import com.evvaro.data.PrizeData;
import com.evvaro.data.PrizeFileData;
import com.evvaro.stubserver.StubServer;
import com.evvaro.utils.NetworkUtils;
import com.evvaro.utils.UserInfo;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Storage (百宝箱) and prize jobs, from the home page's storage tab: my prizes, fragments and composing
 * them, a prize's details, redeeming, giving and sharing it.
 */
public class StorageJobsTest extends ScreenTest {
	/**
	 * The user every test here acts as.
	 */
	private static final String ME = "13800000001";
	/**
	 * Null until storage runs; details checks it to decide whether to open the storage tab first.
	 */
	private ActivityController<HomePageActivity> home;

	/** Logged in, located at lon/lat as the splash screen stores it, the home page on the storage tab. */
	private HomePageActivity storage(String lon, String lat) throws Exception {
		logIn(ME);
		UserInfo.setLocationX(app, lon);
		UserInfo.setLocationY(app, lat);
		home = Robolectric.buildActivity(HomePageActivity.class, new Intent().putExtra("login", true)).setup();
		// The storage tab is tapped and the main looper idled, so the tab's fragment is in place
		// on return.
		home.get().findViewById(R.id.view_hp_buttom_storage).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home.get();
	}

	/** I shake and win this product, as many times. */
	private void win(String product, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			// Each round plans one product and consumes it with one shake request, sent over HTTP
			// with ME's token as the app would send it.
			server.planShake(product);
			Map<String, String> p = new HashMap<String, String>();
			p.put("actionName", "shake");
			p.put("telephone", ME);
			p.put("accessToken", server.user(ME).token);
			p.put("city", "北京");
			NetworkUtils.getContent("http://203.0.113.37:80/SurpriseShake2.0.0/shake", p);
		}
	}

	/** My stored awards of that product. */
	private List<StubServer.Award> mine(String product) {
		List<StubServer.Award> l = new ArrayList<StubServer.Award>();
		for (StubServer.Award a : server.awards.values()) {
			// Counts only awards of that product owned by ME and still stored, so exchanged or
			// given ones drop out.
			if (a.owner.equals(server.user(ME).id) && a.product.equals(product) && a.state.equals("stored")) {
				l.add(a);
			}
		}
		return l;
	}

	/** The texts of view id in every row the list's adapter makes. */
	private static List<String> rows(ListView list, int id) {
		List<String> l = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// A null adapter yields an empty list instead of failing.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Each row is built fresh with no view to reuse, so it shows the adapter's data
			// whatever the ListView has laid out.
			l.add(((TextView) a.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return l;
	}

	private static void await(final ListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A list with no adapter yet counts as not ready.
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
	}

	private static void awaitText(final Activity a, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) a.findViewById(id)).getText().toString());
			}
		});
	}

	/** Drags the pull-to-refresh view around the list down (refresh) or up (load more) as a finger does. */
	private static void drag(ListView list, boolean down) {
		// First moves the list to the edge the pull starts from: the top to refresh, the bottom to
		// load more.
		list.setSelection(down ? 0 : list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View v = (View) list.getParent();
		// The finger moves on the list's parent from y 100 to 700 to pull down, or from 700 to 100
		// to pull up.
		touchDrag(v, down ? 100 : 700, down ? 700 : 100);
	}

	/** Picks the item with that text in the latest popup list (categories or sort orders). */
	private void pick(String text) {
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ListView l = (ListView) popup.getContentView().findViewById(R.id.citywide_classify_typelist);
		List<String> items = rows(l, R.id.citywide_listitem_name);
		// The item is clicked by its index with no view; a text missing from the list gives index
		// -1.
		l.performItemClick(null, items.indexOf(text), 0);
	}

	private static void confirm() {
		// Presses the positive button of the latest dialog, the confirmation built with
		// CustomDialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
	}

	/** My prize of that name opened from the storage list (of the home page shown or a new one), its details loaded. */
	private PrizeDetailsActivity details(final String name) throws Exception {
		// Uses the open home page if there is one, or else opens the storage tab with an empty
		// location.
		final ListView list = (ListView) (home == null ? storage("", "") : home.get()).findViewById(R.id.storagemy_content_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list, R.id.storage_my_list_title).contains(name);
			}
		});
		int i = rows(list, R.id.storage_my_list_title).indexOf(name);
		// The click goes to the row's storage_my_list view, not to the row's root.
		list.getAdapter().getView(i, null, list).findViewById(R.id.storage_my_list).performClick();
		PrizeDetailsActivity d = Robolectric.buildActivity(PrizeDetailsActivity.class,
				shadowOf(home.get()).getNextStartedActivity()).setup().get();
		// Waiting for the name shows the details have arrived from the server.
		awaitText(d, R.id.prize_name, name);
		return d;
	}

	@Test
	public void myPrizesByCategorySortAndLoadMore() throws Exception {
		// The stub user holds 3 prizes; 9 more make 12, so the first page shows 10 and loading
		// more brings the other 2.
		win("1001000002", 9);
		final HomePageActivity home = storage("116.46", "39.92");
		final ListView list = (ListView) home.findViewById(R.id.storagemy_content_listview);
		await(list, 10);
		assertEquals("招牌甜品", rows(list, R.id.storage_my_list_title).get(0));
		assertEquals("10元话费", rows(list, R.id.storage_my_list_title).get(9));
		// A countdown in days to each prize's end date.
		assertEquals("兑换倒计时：10天", rows(list, R.id.storage_my_list_time).get(0));

		drag(list, false);
		await(list, 12);
		// The second page comes back short, so the app reports that everything is loaded.
		assertEquals("已经加载全部数据", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("电影票", "双人套餐"), rows(list, R.id.storage_my_list_title).subList(10, 12));
		assertEquals("兑换倒计时：9天", rows(list, R.id.storage_my_list_time).get(10));

		home.findViewById(R.id.citywide_classify).performClick();
		pick("休闲娱乐");
		// Only one of the 12 prizes is in 休闲娱乐.
		await(list, 1);
		// a pull to refresh keeps the chosen category
		drag(list, true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The refresh is over once the pull-to-refresh view clears its flag.
				return !((com.evvaro.view.PullToRefreshView) list.getParent()).getRefreshFlag();
			}
		});
		assertEquals(Arrays.asList("电影票"), rows(list, R.id.storage_my_list_title));
		// The distance from the stored location, shown as <500m when it is close.
		assertEquals("<500m", rows(list, R.id.storage_my_list_meter).get(0));

		home.findViewById(R.id.citywide_classify).performClick();
		pick("全部分类");
		// Back on all categories, the list starts over at its first page of 10.
		await(list, 10);
		// a first page again: pulling up loads more again
		drag(list, false);
		await(list, 12);
		home.findViewById(R.id.citywide_sort).performClick();
		pick("距离最近");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Sorting by distance puts 电影票 first and 10元话费 second.
				return rows(list, R.id.storage_my_list_title).get(0).equals("电影票");
			}
		});
		assertEquals("10元话费", rows(list, R.id.storage_my_list_title).get(1));
	}

	@Test
	public void eachPageKeepsItsOwnSort() throws Exception {
		// With no wins, the list holds the stub user's three prizes.
		HomePageActivity home = storage("116.46", "39.92");
		ListView list = (ListView) home.findViewById(R.id.storagemy_content_listview);
		await(list, 3);
		// The default order, kept to compare after the sort changes on the other page.
		List<String> smart = rows(list, R.id.storage_my_list_title);
		// nearest first on the fragments page, then a category on my prizes page: still its smart order
		home.findViewById(R.id.id_tab_02).performClick();
		settle();
		home.findViewById(R.id.citywide_sort).performClick();
		pick("距离最近");
		home.findViewById(R.id.id_tab_01).performClick();
		settle();
		// My prizes page's sort label still reads its default 智能排序.
		assertEquals("智能排序", ((TextView) home.findViewById(R.id.citywide_sort_text)).getText().toString());
		home.findViewById(R.id.citywide_classify).performClick();
		pick("全部分类");
		settle();
		// Reloading by category on this page still uses this page's own sort.
		assertEquals(smart, rows(list, R.id.storage_my_list_title));
	}

	/** A row bound to a prize with a giver, a picture and a place, then reused for one without. */
	@Test
	public void aReusedRowShowsNothingOfTheLastPrize() throws Exception {
		// A stored location gives the adapters a point to measure distance from.
		UserInfo.setLocationX(app, "116.46");
		UserInfo.setLocationY(app, "39.92");
		SurpriseApplication a = (SurpriseApplication) app;
		// given has a giver name, a thumbnail served by the stub and a place; plain has only the
		// same far-off end date.
		PrizeData given = new PrizeData(), plain = new PrizeData();
		given.setsMarkedName("惊喜小李");
		given.setImgThumbImage(server.url() + StubServer.ROOT + "file/" + server.products.get("1001000001").thumb);
		given.setsLocationX("116.41");
		given.setsLocationY("39.91");
		given.setDtEndDate("2099-01-01 00:00:00");
		plain.setDtEndDate("2099-01-01 00:00:00");
		ArrayList<PrizeData> two = new ArrayList<PrizeData>(Arrays.asList(given, plain));
		// Each adapter is built directly from the app with null as its last argument, with no
		// screen around it.
		StoragePrizeMyAdapter my = new StoragePrizeMyAdapter(app, a, null);
		my.setArrayList(two);
		assertBare(reused(my), R.id.storage_my_list_friendname, R.id.storage_my_list_img, R.id.storage_my_list_meter);
		StoragePrizeFragAdapter frag = new StoragePrizeFragAdapter(app, a, null);
		frag.changeArrayList(two);
		assertBare(reused(frag), R.id.storage_frag_item_friendname, R.id.storage_frag_item_img, R.id.storage_frag_item_meter);
		StoragePrizeFriendAdapter friend = new StoragePrizeFriendAdapter(app, a, null);
		friend.setArrayList(two);
		// The friend adapters have no distance view, so 0 skips that check in assertBare.
		assertBare(reused(friend), R.id.storage_my_list_friendname, R.id.storage_my_list_img, 0);
		StoragePrizeFriendFragAdapter friendFrag = new StoragePrizeFriendFragAdapter(app, a, null);
		friendFrag.setArrayList(two);
		assertBare(reused(friendFrag), R.id.storage_frag_list_friendname, R.id.storage_frag_list_img, 0);
		// a trade with its own icon, then an unknown trade without a picture
		PrizeFileData food = new PrizeFileData(), other = new PrizeFileData();
		food.setBusiTrade("美食酒饮");
		// An empty trade matches no icon, and an empty thumbnail gives no picture to load.
		other.setBusiTrade("");
		other.setImgThumbImage("");
		StoragePrizeFriendFileAdapter trades = new StoragePrizeFriendFileAdapter(app);
		trades.setArrayList(new ArrayList<PrizeFileData>(Arrays.asList(food, other)));
		// The row reused from the food trade must not keep its icon.
		assertNull(((ImageView) reused(trades).findViewById(R.id.storage_friend_file_img)).getDrawable());
	}

	/** Row 1 bound into the view row 0 was bound into, as a list reuses it. */
	private View reused(BaseAdapter adapter) {
		ListView parent = new ListView(app);
		// Row 0 is bound with no view to reuse, and its view is passed as convertView for row 1,
		// as a scrolling list does.
		return adapter.getView(1, adapter.getView(0, null, parent), parent);
	}

	private static void assertBare(View row, int name, int image, int meter) {
		assertEquals(View.GONE, row.findViewById(name).getVisibility());
		assertNull(((ImageView) row.findViewById(image)).getDrawable());
		// A meter id of 0 means the row has no distance view.
		if (meter != 0) {
			assertEquals("", ((TextView) row.findViewById(meter)).getText().toString());
		}
	}

	@Test
	public void fragmentsComposeIntoThePrize() throws Exception {
		HomePageActivity home = storage("116.316", "39.983");
		home.findViewById(R.id.id_tab_02).performClick();
		final ListView list = (ListView) home.findViewById(R.id.storagefrag_content_listview);
		// The stub user holds two fragments of a three-piece prize, at 2/3 and 1/3.
		await(list, 2);
		assertEquals(Arrays.asList("口红碎片（2/3）", "口红碎片（1/3）"), rows(list, R.id.storage_frag_item_title));
		assertTrue(rows(list, R.id.storage_frag_item_time).get(0).startsWith("有效期至："));
		View compose = home.findViewById(R.id.storage_frag_compose);
		compose.performClick();
		// Two taps with nothing chosen each toast the same request to choose fragments.
		compose.performClick();
		assertEquals("请选择碎片合成！", ShadowToast.getTextOfLatestToast());

		// two of three pieces: chosen together, but the server refuses the composition
		for (int n = 2; n <= 3; n++) {
			// The item before the tap; the wait below needs a different object in row 0 that is
			// marked as chosen.
			final Object shown = list.getAdapter().getItem(0);
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// Choosing reloads the list, so the new first item, not the old one, must
					// carry the compose state.
					return list.getAdapter().getItem(0) != shown && ((PrizeData) list.getAdapter().getItem(0)).isComposeState();
				}
			});
			assertEquals(n, list.getAdapter().getCount());
			compose.performClick();
			assertEquals("是否合成奖品？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText());
			confirm();
			if (n == 2) {
				// The third piece is won only after the first attempt, so that attempt runs with
				// two pieces.
				win("1003000013", 1);
			}
		}
		// A successful composition removes every fragment from the list.
		await(list, 0);
		assertEquals(View.VISIBLE, home.findViewById(R.id.storage_my_item_null_frag).getVisibility());
		assertEquals("请选择碎片合成！", ShadowToast.getTextOfLatestToast());
		// The composed prize is stored once and none of the three pieces remain.
		assertEquals(1, mine("1003000001").size());
		assertEquals(0, mine("1003000011").size() + mine("1003000012").size() + mine("1003000013").size());
	}

	@Test
	public void prizeDetailsImagesBranchesMapAndPhone() throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(true);
		// Location and the network provider are switched on so the details screen can ask for a
		// fix.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		final PrizeDetailsActivity d = details("双人套餐");
		assertEquals("套餐内容", ((TextView) d.findViewById(R.id.prize_detail_select_title)).getText().toString());
		assertEquals("味道小馆", ((TextView) d.findViewById(R.id.merchant_name)).getText().toString());
		assertTrue(((TextView) d.findViewById(R.id.prize_detail_notice_way)).getText().toString().contains("每桌限用一张"));
		// a fix in Wangjing: the distance to the shop, its branches nearest first
		Location fix = new Location(lm.getBestProvider(new android.location.Criteria(), true));
		fix.setLongitude(116.47);
		fix.setLatitude(39.99);
		shadowOf(lm).simulateLocation(fix);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A distance in km shows the new fix was used.
				return ((TextView) d.findViewById(R.id.merchant_distance)).getText().toString().endsWith("km");
			}
		});

		d.findViewById(R.id.prize_img).performClick();
		final PrizeDetailImagesActivity images = Robolectric.buildActivity(PrizeDetailImagesActivity.class,
				shadowOf(d).getNextStartedActivity()).setup().get();
		// The gallery index reads 1/2, the first of two images.
		awaitText(images, R.id.detail_image_foot_index, "1/2");

		d.findViewById(R.id.merchant_others).performClick();
		PrizeDetailSubbranchActivity branches = Robolectric.buildActivity(PrizeDetailSubbranchActivity.class,
				shadowOf(d).getNextStartedActivity()).setup().get();
		// The branches are listed nearest to the fix first.
		assertEquals(Arrays.asList("味道小馆（望京店）", "味道小馆（西单店）"),
				rows((ListView) branches.findViewById(R.id.prize_detail_subbranch_list), R.id.subbranch_name));

		d.findViewById(R.id.merchant_map).performClick();
		WebView map = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.activity_webView);
		assertEquals("file:///android_asset/baidumap.html", shadowOf(map).getLastLoadedUrl());
		// AndroidFunction is the name under which the map page's script sees this bridge.
		Object bridge = shadowOf(map).getJavascriptInterface("AndroidFunction");
		Method x = bridge.getClass().getMethod("getfLocationX");
		x.setAccessible(true);
		// The bridge returns the shop's longitude as a string.
		assertEquals("116.4109", x.invoke(bridge));
		// The map page asset exists and is not empty.
		assertTrue(app.getAssets().open("baidumap.html").read() > 0);

		d.findViewById(R.id.merchant_phone).performClick();
		// Item 1 of the phone dialog's list is the one that dials.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL only fills in the shop's number for the user to call.
		assertEquals("tel:13900000101", dial.getDataString());
	}

	/** Redeeming at the shop by its QR code: activity/ShopRedeemTest. */
	@Test
	public void redeemByTopUp() throws Exception {
		PrizeDetailsActivity d = details("10元话费");
		// Kept so its state and recharge phone can be checked after redeeming.
		StubServer.Award fare = mine("1004000001").get(0);
		d.findViewById(R.id.exchange_prize).performClick();
		assertEquals("充值", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText());
		((EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getChildAt(0)).setText("13912345678");
		// The number typed into the dialog's content field is sent on confirm.
		confirm();
		awaitText(d, R.id.exchange_prize, "已兑换");
		assertEquals("exchanged", fare.state);
		assertEquals("13912345678", fare.rechargePhone);
		// back on the storage tab, the redeemed prize has left it
		home.pause().resume();
		// Resuming the home page reloads the storage list, which keeps 2 of the 3 prizes.
		ListView list = (ListView) home.get().findViewById(R.id.storagemy_content_listview);
		await(list, 2);
		assertEquals(Arrays.asList("电影票", "双人套餐"), rows(list, R.id.storage_my_list_title));
	}

	@Test
	public void giveAPrizeToAFriend() throws Exception {
		PrizeDetailsActivity d = details("双人套餐");
		// Kept to see its owner change.
		StubServer.Award gift = mine("1001000001").get(0);
		d.findViewById(R.id.give_prize).performClick();
		Intent pick = shadowOf(d).getNextStartedActivity();
		final PrizeGiveFriendActivity give = Robolectric.buildActivity(PrizeGiveFriendActivity.class, pick).setup().get();
		ListView friends = (ListView) give.findViewById(R.id.give_friend_listview);
		await(friends, 1);
		assertEquals(Arrays.asList("惊喜小李"), rows(friends, R.id.give_friend_name));
		friends.getAdapter().getView(0, null, friends).findViewById(R.id.give_friend_btn).performClick();
		// The dialog's views are read through its decor view.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("To: 惊喜小李", ((TextView) dialog.findViewById(R.id.give_prize_friend_name)).getText().toString());
		((EditText) dialog.findViewById(R.id.give_prize_edittext)).setText("请你吃饭");
		confirm();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return give.isFinishing();
			}
		});
		// The friend picker returns RESULT_OK once the gift is sent.
		assertEquals(Activity.RESULT_OK, shadowOf(give).getResultCode());
		// The award now belongs to the friend's account.
		assertEquals(server.user("13800000002").id, gift.owner);
		StubServer.Message m = server.messages.lastEntry().getValue();
		assertEquals("8", m.type);
		// The gift message has type 8, and its text starts with the giver's name and the note,
		// each followed by ,,.
		assertTrue(m.text.startsWith("惊喜小王,,请你吃饭,,"));

		// Handing the picker's result back to the details screen brings the gold reward toast.
		shadowOf(d).receiveResult(pick, Activity.RESULT_OK, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "金币+5".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void shareAPrize() throws Exception {
		PrizeDetailsActivity d = details("双人套餐");
		int gold = server.user(ME).gold;
		// setShareResult fixes the share outcome to 200 before sharing.
		UMServiceFactory.setShareResult(app, 200);
		d.findViewById(R.id.shake_content).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.share_weixin).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "金币+10".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A successful share adds 10 gold on the server.
		assertEquals(gold + 10, server.user(ME).gold);

		d.findViewById(R.id.shake_content).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.share_more).performClick();
		// More opens a chooser, and the wrapped SEND intent carries the text.
		Intent chooser = shadowOf(d).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text names the prize in full-width brackets.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("（双人套餐）"));
	}
}
