/*
 * Exercises the message screens against the server: the overview, the system and friend-request
 * detail lists, the answer dialogs for friend and gift requests, and push registration. Other
 * users' actions are sent straight to the server with act, using their stored tokens, before or
 * while the logged-in user views the screens. Each test then checks that three places agree: the
 * rows as shown, the server's message and award records, and the local tb_message table read
 * through DataHelper.db. Screens are reached as the user reaches them, and waitFor, settle and
 * toasted poll until asynchronous loads and toasts have come.
 */
package com.evvaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.LaunchActivity;
import com.evvaro.ScreenTest;
import com.evvaro.data.MessageData;
import com.evvaro.db.DataHelper;
import com.evvaro.stubserver.StubServer;
import com.evvaro.utils.NetworkUtils;
import com.evvaro.utils.UpdateState;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.PullToRefreshView;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Messages through the real screens: the overview, system messages, friend and gift requests; push. */
public class MessageJobsTest extends ScreenTest {

	/** A user's action on the server, sent as the app sends it (the other user's phone, or this user's other device). */
	private void act(String phone, String path, String... kv) throws Exception {
		// The token comes from the server's own record, so any demo user can act without having
		// logged in on this device; kv holds key, value pairs.
		Map<String, String> p = new HashMap<String, String>();
		p.put("telephone", phone);
		p.put("accessToken", server.user(phone).token);
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		// Only the literal errorCode "0" is checked, and the reply is not returned.
		assertTrue(NetworkUtils.getContent("http://203.0.113.10:80/SurpriseShake2.0.0/" + path, p).contains("\"errorCode\":\"0\""));
	}

	private void ask(String product, String busi) throws Exception {
		// Sent by 13800000002 to user ID 100001, asking for the given product of the given
		// business with a fixed text.
		act("13800000002", "interaction", "actionName", "askForAward", "ID", "100001", "sUserProID", product, "sBusiID", busi, "content", "送我吧");
	}

	private void requestFriend() throws Exception {
		act("13800000003", "interaction", "actionName", "requestFriend", "ID", "100001", "content", "一起摇");
	}

	/** The server's latest message to a user of a type. */
	private StubServer.Message msg(String to, String type) {
		// The loop keeps the last match in the map's iteration order; null when none matches,
		// which the deletion checks rely on.
		StubServer.Message found = null;
		for (StubServer.Message m : server.messages.values()) {
			if (m.to.equals(to) && m.type.equals(type)) {
				found = m;
			}
		}
		return found;
	}

	private boolean friends(String phone, String id) {
		return server.user(phone).friends.containsKey(id);
	}

	private static String local(long msgID) {
		// Returns type followed by flag, for example "8y" for a read gift, or null when the row is
		// gone.
		Cursor c = DataHelper.db.rawQuery("select sType, sFlag from tb_message where msgID=?", new String[] { "" + msgID });
		String r = c.moveToFirst() ? c.getString(0) + c.getString(1) : null;
		c.close();
		return r;
	}

	private static void toasted(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** The message screen as the user opens it: home page, shake tab, message button. */
	private MessageActivity openMessages() throws Exception {
		final HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		// The message button exists only after the start-up login has answered, so clicking before
		// that would find no view.
		waitFor(new Callable<Boolean>() { // the shake tab shows once the start-up login has answered
			public Boolean call() {
				return home.findViewById(R.id.id_layout_message) != null;
			}
		});
		home.findViewById(R.id.id_layout_message).performClick();
		// The intent taken from the home page builds the message screen, so its extras are the
		// ones the app sends.
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		settle();
		return a;
	}

	/** Opens row 0 (system) or 1 (friend requests) of the overview. */
	private MessageDetailActivity openDetail(MessageActivity a, int row) throws Exception {
		click(a, row);
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// The system row asks for a result with request code 6004, the friend row with 6003; the
		// recorded intent builds the detail screen.
		assertEquals(row == 0 ? 6004 : 6003, started.requestCode);
		MessageDetailActivity d = Robolectric.buildActivity(MessageDetailActivity.class, started.intent).setup().get();
		settle();
		return d;
	}

	private static ListView list(BaseActivity a) {
		// The overview and the detail screen use different list ids, chosen by activity type.
		return (ListView) a.findViewById(a instanceof MessageActivity ? R.id.msg_content_listview : R.id.activity_content_listview);
	}

	private static View item(BaseActivity a, int i) {
		return list(a).getAdapter().getView(i, null, list(a));
	}

	/** A row as shown: title|content, and "*" when its unread dot shows. */
	private static String row(BaseActivity a, int i) {
		View v = item(a, i);
		return ((TextView) v.findViewById(R.id.msg_item_title)).getText() + "|" + ((TextView) v.findViewById(R.id.msg_item_content)).getText()
				+ (v.findViewById(R.id.msg_item_new_image).getVisibility() == View.VISIBLE ? "*" : "");
	}

	private static void click(BaseActivity a, int i) {
		list(a).performItemClick(item(a, i), i, i);
	}

	/** Long-press, then the confirm dialog's OK. */
	private static void delete(BaseActivity a, int i) throws Exception {
		ShadowToast.reset();
		// The long-click listener is called directly, then the confirm dialog's OK; toasts are
		// reset first, so only this deletion's toast ends the wait.
		list(a).getOnItemLongClickListener().onItemLongClick(list(a), item(a, i), i, i);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		toasted("已删除");
	}

	/** Opens a request's answer dialog. */
	private static Dialog open(BaseActivity a, int i) {
		click(a, i);
		return ShadowDialog.getLatestDialog();
	}

	private static void answer(Dialog d, int button) {
		// Clearing toasts before the click means toasted waits for this answer's toast, not an
		// earlier one.
		ShadowToast.reset();
		d.findViewById(button).performClick();
	}

	@Test
	public void overviewMarksReadDeletesAndKeepsMessagesWithoutRepeats() throws Exception {
		// A friend request, an ask and a gift sent before login, plus the welcome message, make
		// the four rows checked below, each unread.
		requestFriend();
		ask("1001000001", "1001");
		act("13800000002", "opreInfo", "actionName", "present", "friendID", "100001", "productID", "1001000002", "busiID", "1001",
				"content", "给你", "msgID", "");
		logIn("13800000001");
		MessageActivity a = openMessages();
		assertEquals(4, list(a).getCount());
		assertEquals("系统消息|欢迎来到最惊喜！摇一摇，惊喜就在身边。*", row(a, 0));
		assertEquals("好友消息|路人小张请求添加你为好友*", row(a, 1));
		assertEquals("惊喜小李|小伙伴赠送给您一个礼物*", row(a, 2));
		assertEquals("惊喜小李|向您索要一个礼物*", row(a, 3));

		// a gift received is marked read when opened
		final StubServer.Message gift = msg("100001", "8");
		// Opening the gift's dialog marks it read: the local row becomes "8y" and the server flag
		// "y", even though the dialog is dismissed.
		open(a, 2).dismiss();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "8y".equals(local(gift.id));
			}
		});
		assertEquals("y", gift.flag);

		// the ask is deleted here, on the server and in the local database
		long askID = msg("100001", "5").id;
		// Deleting removes the message on the server and locally, and the overview drops from four
		// rows to three.
		delete(a, 3);
		assertEquals(3, list(a).getCount());
		assertNull(server.messages.get(askID));
		assertNull(local(askID));

		// a pull-down brings only what is new
		ask("1002000001", "1002");
		// The pull-down adds only the new ask: four rows, the new unread ask at row 2 and the read
		// gift moved to row 3.
		a.onHeaderRefresh(null);
		settle();
		assertEquals(4, list(a).getCount());
		assertEquals("惊喜小李|向您索要一个礼物*", row(a, 2));
		assertEquals("惊喜小李|小伙伴赠送给您一个礼物", row(a, 3));

		// opened again: the stored messages and the server's new ones, none twice
		ask("1004000001", "1004");
		// A fresh screen merges the stored messages with the server's newest: five rows, with no
		// message shown twice.
		a = openMessages();
		assertEquals(5, list(a).getCount());
		assertEquals("惊喜小李|向您索要一个礼物*", row(a, 2));
		assertEquals("惊喜小李|小伙伴赠送给您一个礼物", row(a, 4));
	}

	@Test
	public void pullUpBringsOlderGiftsWhole() throws Exception {
		// twelve gifts: the same prize given back and forth
		for (int i = 0; i < 12; i++) {
			act("13800000002", "opreInfo", "actionName", "present", "friendID", "100001", "productID", "1001000002", "busiID", "1001",
					"content", "" + i, "msgID", "");
			act("13800000001", "opreInfo", "actionName", "present", "friendID", "100002", "productID", "1001000002", "busiID", "1001",
					"content", "", "msgID", "");
		}
		logIn("13800000001");
		MessageActivity a = openMessages();
		assertEquals(12, list(a).getCount());
		ShadowToast.reset();
		// Twelve rows fill the first page; the footer load adds two older rows and reports that
		// everything is loaded.
		a.onFooterRefresh(null);
		settle();
		assertEquals(14, list(a).getCount());
		assertTrue(ShadowToast.showedToast("已经全部加载"));
		for (int i = 12; i < 14; i++) {
			MessageData m = (MessageData) list(a).getAdapter().getItem(i);
			// The text is the sender name, ",,", the content, ",,": row 12 holds content 13 - 12 =
			// "1" and row 13 holds "0", so the first nine characters cover name, separators and
			// the single digit.
			assertEquals("惊喜小李,," + (13 - i) + ",,", m.getsMsgText().substring(0, 9));
			assertEquals("1001000002", m.getsUserProID());
			assertEquals("1001", m.getsBusinessID());
			assertTrue(m.getImgAvatar().contains("avatar2.png"));
		}
	}

	@Test
	public void systemMessagesAreReadAndDeleted() throws Exception {
		logIn("13800000001");
		MessageActivity a = openMessages();
		// The welcome message has a single space as its type, so its local row reads " y" once
		// read.
		final StubServer.Message welcome = msg("100001", " ");
		MessageDetailActivity d = openDetail(a, 0);
		assertEquals("系统消息", ((TextView) d.findViewById(R.id.view_two_titlebar_title)).getText());
		assertEquals(1, list(d).getCount());
		assertEquals("系统消息|欢迎来到最惊喜！摇一摇，惊喜就在身边。", row(d, 0));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return " y".equals(local(welcome.id));
			}
		});
		assertEquals("y", welcome.flag);

		// back: the overview's header takes the list's newest, read
		d.findViewById(R.id.view_two_titlebar_back).performClick();
		assertEquals(6004, shadowOf(d).getResultCode());
		shadowOf(a).receiveResult(new Intent(a, MessageDetailActivity.class), 6004, shadowOf(d).getResultIntent());
		assertEquals("系统消息|欢迎来到最惊喜！摇一摇，惊喜就在身边。", row(a, 0));

		// Deleting in the detail list empties it and removes the welcome message on the server and
		// locally.
		delete(d, 0);
		assertEquals(0, list(d).getCount());
		assertNull(msg("100001", " "));
		assertNull(local(welcome.id));
	}

	@Test
	public void friendRequestIsAccepted() throws Exception {
		requestFriend();
		logIn("13800000001");
		MessageDetailActivity d = openDetail(openMessages(), 1);
		assertEquals("好友消息", ((TextView) d.findViewById(R.id.view_two_titlebar_title)).getText());
		assertEquals("路人小张|请求添加你为好友", row(d, 0));
		// The request arrives as type "0"; accepting turns it into "1" both locally and on the
		// server.
		long id = msg("100001", "0").id;
		Dialog dialog = open(d, 0);
		assertEquals("一起摇", ((TextView) dialog.findViewById(R.id.msg_detail_handler_extra)).getText());
		answer(dialog, R.id.msg_detail_handler_btn_right);
		toasted("已添加为好友");
		assertEquals("路人小张|您已同意ta的好友请求", row(d, 0));
		assertEquals("1y", local(id));
		assertEquals("1", server.messages.get(id).type);
		// Both users list each other as friends, the friend list is marked for a refresh, and the
		// requester gets a type "3" message whose text is the accepter's name and avatar URL.
		assertTrue(friends("13800000001", "100003"));
		assertTrue(friends("13800000003", "100001"));
		assertTrue(UpdateState.getFriendListState(app));
		assertEquals("惊喜小王,," + server.url() + "/SurpriseShake2.0.0/file/avatar1.png", msg("100003", "3").text);
	}

	@Test
	public void friendRequestIsRefusedAndAFailedAnswerChangesNothing() throws Exception {
		requestFriend();
		logIn("13800000001");
		MessageDetailActivity d = openDetail(openMessages(), 1);
		long id = msg("100001", "0").id;
		// answered meanwhile on another device: the server refuses, the request stays open here
		act("13800000001", "interaction", "actionName", "refuseFriend", "ID", "100003", "msgID", "" + id);
		answer(open(d, 0), R.id.msg_detail_handler_btn_right);
		toasted("消息不存在或已处理");
		assertEquals("路人小张|请求添加你为好友", row(d, 0));
		assertEquals("0", local(id).substring(0, 1));
		assertFalse(friends("13800000001", "100003"));

		// a new request comes with a pull-down and is refused
		requestFriend();
		// The pull-down fetches the second request, shown newest first at row 0; refusing sets
		// type "2" and sends the requester a type "4" message.
		d.onHeaderRefresh(null);
		settle();
		assertEquals(2, list(d).getCount());
		id = msg("100001", "0").id;
		answer(open(d, 0), R.id.msg_detail_handler_btn_left);
		toasted("已拒绝好友请求");
		assertEquals("路人小张|您已拒绝ta的好友请求", row(d, 0));
		assertEquals("2", local(id).substring(0, 1));
		assertEquals("2", server.messages.get(id).type);
		assertFalse(friends("13800000001", "100003"));
		assertTrue(msg("100003", "4") != null);

		// opened again: both stored requests, the newest not fetched twice
		d = Robolectric.buildActivity(MessageDetailActivity.class, new Intent(app, MessageDetailActivity.class).putExtra("msgFlag", "addFriend")).setup().get();
		settle();
		assertEquals(2, list(d).getCount());
	}

	@Test
	public void friendRequestsShowWhileRefreshingAndAFailedRefreshEnds() throws Exception {
		requestFriend();
		logIn("13800000001");
		MessageDetailActivity d = openDetail(openMessages(), 1);
		PullToRefreshView pull = (PullToRefreshView) list(d).getParent();
		// Dragging from y 100 to y 400 pulls down by 300; the row shows while the refresh is still
		// waiting for its answer.
		pullDown(pull);
		assertTrue(pull.getRefreshFlag());
		// a new row asked for before the answer has come
		assertEquals("路人小张|请求添加你为好友", row(d, 0));
		settle();
		// signed in on another device meanwhile: the server refuses the refresh, which ends
		server.user("13800000001").token = "elsewhere";
		pullDown(pull);
		settle();
		assertFalse(pull.getRefreshFlag());
		assertFalse(d.progressDialog.isShowing());
	}

	/** Pulls the list down at its top, as the user refreshes. */
	private static void pullDown(PullToRefreshView pull) {
		touchDrag(pull, 100, 400);
	}

	@Test
	public void pushSetsTheRefreshFlagsAndUnregisteringIsKept() throws Exception {
		logIn("13800000001");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// a start registers: the device token is kept to be sent with the login
		Robolectric.buildActivity(LaunchActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs.getBoolean("activity_receiver", false));
		assertEquals(32, UserInfo.getPushID(app).length());

		// a notification shown: the messages and storage are marked for a refresh
		XGPushManager.pushMessage(app, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(UpdateState.getMesssageState(app));
		assertTrue(UpdateState.getMyStorageState(app));

		// unregistered: the next start does not register again
		XGPushManager.unregisterPush(app);
		shadowOf(Looper.getMainLooper()).idle();
		// After unregistering, a new start leaves the registration flag off.
		Robolectric.buildActivity(LaunchActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.getBoolean("activity_receiver", true));
	}

	@Test
	public void askedPrizeIsGiven() throws Exception {
		ask("1001000001", "1001");
		logIn("13800000001");
		MessageActivity a = openMessages();
		long id = msg("100001", "5").id;
		// Row 2 is the ask; its dialog shows the asked prize's name and the asker's text, and the
		// reply typed into it is sent with the gift.
		Dialog dialog = open(a, 2);
		assertEquals("双人套餐", ((TextView) dialog.findViewById(R.id.msg_detail_handler_award_text)).getText());
		assertEquals("送我吧", ((TextView) dialog.findViewById(R.id.msg_detail_handler_extra)).getText());
		((EditText) dialog.findViewById(R.id.msg_detail_handler_content)).setText("拿去吧");
		answer(dialog, R.id.msg_detail_handler_btn_right);
		toasted("赠送成功");
		assertEquals("惊喜小李|您已赠送给他这个礼物", row(a, 2));
		// Giving answers the ask as type "6", and the asker gets a type "8" gift message beginning
		// with the giver's name and the reply.
		assertEquals("6y", local(id));
		assertEquals("6", server.messages.get(id).type);
		StubServer.Message gift = msg("100002", "8");
		assertTrue(gift.text.startsWith("惊喜小王,,拿去吧,,") && gift.product.equals("1001000001"));
		boolean moved = false;
		for (StubServer.Award w : server.awards.values()) {
			// The OR runs over every award, so any award of that product owned by 100002 with
			// source 100001 proves the prize moved.
			moved |= w.product.equals("1001000001") && w.owner.equals("100002") && w.source.equals("100001");
		}
		assertTrue(moved);
		// The locally stored gold is polled until it equals the server's figure after the gift.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return UserInfo.getGold(app).equals("" + server.user("13800000001").gold);
			}
		});
	}

	@Test
	public void askIsRefusedAndAFailedGiftChangesNothing() throws Exception {
		ask("1001000001", "1001");
		logIn("13800000001");
		MessageActivity a = openMessages();
		long id = msg("100001", "5").id;
		// the prize was given away meanwhile on another device: the gift fails, the ask stays open here
		act("13800000001", "opreInfo", "actionName", "present", "friendID", "100002", "productID", "1001000001", "busiID", "1001",
				"content", "", "msgID", "");
		Dialog dialog = open(a, 2);
		answer(dialog, R.id.msg_detail_handler_btn_right);
		// Any toast ends this wait, since the failure's text is not checked.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > 0;
			}
		});
		assertEquals("惊喜小李|向您索要一个礼物", row(a, 2));
		assertEquals("5n", local(id));

		((EditText) dialog.findViewById(R.id.msg_detail_handler_content)).setText("下次吧");
		// Refusing with a reply turns the ask into type "7" and sends the asker a type "9" message
		// beginning with the name and the reply.
		answer(dialog, R.id.msg_detail_handler_btn_left);
		toasted("已拒绝");
		assertEquals("惊喜小李|您已无情的拒绝给小伙伴这个礼物", row(a, 2));
		assertEquals("7y", local(id));
		assertEquals("7", server.messages.get(id).type);
		assertTrue(msg("100002", "9").text.startsWith("惊喜小王,,下次吧,,"));
	}
}
