/*
 * Checks that the add-friend screen matches the phone's contacts against the stub server, and that
 * a friend request is sent, refused or left unsent as expected. Each test registers a fake
 * contacts provider under the ContactsContract authority and builds the screen with Robolectric.
 * It then waits on the screen's progress dialog with await before reading the list adapter. A
 * request screen built by addOne reports its outcome through whether it finishes, its result code
 * and the latest toast.
 */
package com.evvaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evbelio.main.R;
import com.evvaro.data.AddContacts;
import com.evvaro.stubserver.StubServer;
import com.evvaro.utils.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Adding friends from the address book and by number, through getDataFromServer and the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendTest {
	private StubServer server;
	private Context app;

	/** The phone's address book: a friend, a user (listed twice), someone without the app. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Each row holds two values, name then number, so the query has to be asked for two
			// columns in that order; MatrixCursor.addRow throws IllegalArgumentException when a
			// row's length differs from the projection's.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { "惊喜小李", "13800000002" });
			// Both spellings of 13800000003 differ only in dashes and spaces; the first test
			// expects them to collapse into one 路人小张 row, whose request intent carries the bare
			// 13800000003.
			c.addRow(new Object[] { "路人小张", "138-0000-0003" });
			c.addRow(new Object[] { "路人小张", "138 0000 0003" });
			c.addRow(new Object[] { "Tom", "+8613900000009" });
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The same book with another 惊喜小李, whose number has no app. */
	public static class MoreContacts extends Contacts {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cast holds because Contacts.query builds a MatrixCursor; the added row shares
			// the first row's name but not its number.
			MatrixCursor c = (MatrixCursor) super.query(uri, projection, selection, args, order);
			c.addRow(new Object[] { "惊喜小李", "13700000007" });
			return c;
		}
	}

	@Before
	public void setUp() {
		server = StubServer.start();
		app = RuntimeEnvironment.getApplication();
		// Storing the stub user's phone and token in UserInfo and setting the user flag lets the
		// screens start logged in as 13800000001 without going through a login screen.
		StubServer.User u = server.user("13800000001");
		UserInfo.setTelephone(app, u.phone);
		UserInfo.setAccessToken(app, u.token);
		UserInfo.setUser(app, true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Runs the main looper until the screen's request has come back (its progress dialog closes). */
	private static void await(BaseActivity a) throws InterruptedException {
		// Polls at most 500 times, sleeping 10 ms and draining the main looper on each pass, so a
		// request gets roughly five seconds; a dialog still showing after that fails the assertion
		// below.
		for (int i = 0; i < 500 && a.progressDialog.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(a.progressDialog.isShowing());
	}

	private static String status(ListAdapter adapter, int i) {
		AddContacts c = (AddContacts) adapter.getItem(i);
		// Joining name and status as "name:status" lets one assertEquals check both, e.g. "Tom:" +
		// INVITE.
		return c.getContactName() + ":" + c.getStatus();
	}

	private static AddOneActivity addOne(Intent intent) throws InterruptedException {
		AddOneActivity a = Robolectric.buildActivity(AddOneActivity.class, intent).setup().get();
		// Clearing toasts first means the toast read after the click comes from this request
		// alone.
		ShadowToast.reset();
		a.findViewById(R.id.addone_ok).performClick();
		await(a);
		return a;
	}

	@Test
	public void contactsAreMatchedAddedAndRefreshed() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		AddFriendActivity a = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		await(a);
		ListView list = (ListView) a.findViewById(R.id.add_friend_list);
		ListAdapter adapter = list.getAdapter();
		// repeats dropped, sorted by initial, statuses from the server's answer
		assertEquals(3, adapter.getCount());
		assertEquals("惊喜小李:" + AddContacts.FRIEND, status(adapter, 0));
		assertEquals("路人小张:" + AddContacts.HAVE, status(adapter, 1));
		assertEquals("Tom:" + AddContacts.INVITE, status(adapter, 2));

		// "添加" opens the request screen for result; once it is sent the list is asked again
		adapter.getView(1, null, list).findViewById(R.id.addfriend_add).performClick();
		// getNextStartedActivityForResult pops the intent that the row's button started; its phone
		// extra is the number stripped of the dashes it had in the address book.
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("13800000003", request.getStringExtra("phone"));
		AddOneActivity one = addOne(request);
		assertTrue(one.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(one).getResultCode());
		assertEquals("好友请求已发送", ShadowToast.getTextOfLatestToast());
		// Hands RESULT_OK back to the list screen as if the request screen had returned; the test
		// expects this to start a second request, hence the second await and the adapter read
		// again from the list.
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, null);
		await(a);
		assertEquals("路人小张:" + AddContacts.WAIT, status(list.getAdapter(), 1));
	}

	@Test
	public void contactsOfAUserWithoutFriendsOrRequests() throws Exception {
		// 路人小张's answer has users only: its waiting and friend parts are empty
		StubServer.User u = server.user("13800000003");
		UserInfo.setTelephone(app, u.phone);
		UserInfo.setAccessToken(app, u.token);
		Robolectric.setupContentProvider(MoreContacts.class, ContactsContract.AUTHORITY);
		AddFriendActivity a = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		await(a);
		ListAdapter adapter = ((ListView) a.findViewById(R.id.add_friend_list)).getAdapter();
		// the second 惊喜小李 is someone else to invite
		assertEquals(4, adapter.getCount());
		assertEquals("惊喜小李:" + AddContacts.HAVE, status(adapter, 0));
		assertEquals("惊喜小李:" + AddContacts.INVITE, status(adapter, 1));
		assertEquals("13700000007", ((AddContacts) adapter.getItem(1)).getPhoneNumber());
		assertEquals("路人小张:" + AddContacts.INVITE, status(adapter, 2));
	}

	@Test
	public void refusedAndUnreachableRequestsKeepTheScreen() throws Exception {
		Intent intent = new Intent(app, AddOneActivity.class).putExtra("phone", "13800000002");
		// the server refuses: its code and message reach error()
		AddOneActivity a = addOne(intent);
		assertFalse(a.isFinishing());
		assertEquals("你们已经是好友了", ShadowToast.getTextOfLatestToast());

		// nothing listens: error() without a code
		server.stop();
		System.setProperty("evvaro.server", server.url());
		a = addOne(intent);
		assertFalse(a.isFinishing());
		assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
	}
}
