/*
 * Drives the account screens (log in, register, password reset, third-party sign-in and the
 * profile editor) through real clicks, checking toasts, the stored user data and the stub server's
 * records. Each step builds the next screen from the intent the previous one started, so a wrong
 * target class fails at once in next. Server replies come back off the main thread, so results are
 * awaited with small conditions built by toast, text and started. The profile tests keep the home
 * page's controller so they can stop it, pass it the profile's result and bring it back.
 */
package com.evvaro.activity.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.ScreenTest;
import com.evvaro.activity.HomePageActivity;
import com.evvaro.constants.Constant;
import com.evvaro.fragment.FriendFragment;
import com.evvaro.stubserver.StubServer;
import com.evvaro.utils.UserInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The account jobs through their screens against the stub server: log in, register, reset, third-party, profile. */
public class AccountJobsTest extends ScreenTest {

	/** Follows the activity a started, as the system would. */
	private static <T extends Activity> T next(Activity a, Class<T> type) {
		// This consumes the started intent; a later call sees the one after it.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		// setup() takes the new screen through create, start and resume.
		return Robolectric.buildActivity(type, i).setup().get();
	}

	private static void type(Object screen, int id, String text) {
		// Only an Activity or a Dialog may be passed; anything else fails the cast with a
		// ClassCastException.
		EditText e = (EditText) (screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id));
		e.setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Compared this way round so that no toast at all (a null text) reads as false,
				// not as an error.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	private static Callable<Boolean> text(final Activity a, final int id, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) a.findViewById(id)).getText().toString());
			}
		};
	}

	private static Callable<Boolean> started(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Peeking leaves the intent in place, so next can still consume it after the wait.
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		};
	}

	/** The login screen as a guest reaches it: home page, me tab, the header. */
	private LoginActivity loginScreen() {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		click(home, R.id.view_hp_buttom_userinfo);
		// The me tab's fragment is attached only when the main looper runs, so its header can be
		// clicked only after this.
		shadowOf(Looper.getMainLooper()).idle();
		click(home, R.id.frag_user_info);
		// The home page is expected to finish while it starts the login screen.
		assertTrue(home.isFinishing());
		return next(home, LoginActivity.class);
	}

	@Test
	public void logInFromALockedTab() throws Exception {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		click(home, R.id.view_hp_buttom_friend);
		// As a guest the friend tab is locked: the home page finishes and starts the login screen.
		assertTrue(home.isFinishing());
		final LoginActivity login = next(home, LoginActivity.class);
		click(login, R.id.btnsignin);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		// Ten digits, one short of a phone number.
		type(login, R.id.editText_userphone, "1380000000");
		click(login, R.id.btnsignin);
		assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.editText_userphone, "13800000001");
		// Five characters, one below the 6 to 18 range.
		type(login, R.id.editText_passwd, "12345");
		click(login, R.id.btnsignin);
		assertEquals("密码长度请保持在6~18之间", ShadowToast.getTextOfLatestToast());
		type(login, R.id.editText_passwd, "654321");
		click(login, R.id.btnsignin);
		// A wrong password shows no toast to wait for; the cleared password field marks the
		// refusal, and no user is stored afterwards.
		waitFor(text(login, R.id.editText_passwd, ""));
		assertFalse(UserInfo.getUser(app));
		type(login, R.id.editText_passwd, "123456");
		click(login, R.id.btnsignin);
		waitFor(toast("登录成功"));
		assertEquals(server.user("13800000001").token, UserInfo.getAccessToken(app));
		home = next(login, HomePageActivity.class);
		click(home, R.id.view_hp_buttom_friend);
		assertFalse(home.isFinishing());
		// After login the same tab no longer finishes the home page and shows its friend fragment.
		assertTrue(home.currentFragment instanceof FriendFragment);
	}

	@Test
	public void registerWithAnSmsCode() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.btnsignup);
		RegisterActivity register = next(login, RegisterActivity.class);
		type(register, R.id.signup_username, "13900000009");
		type(register, R.id.signup_passwd, "abcdef");
		click(register, R.id.btnsignup);
		VerifyActivity verify = next(register, VerifyActivity.class);
		click(verify, R.id.verify_getcode);
		waitFor(toast("验证码已发送"));
		String code = server.smsCode("13900000009");
		// Picks a code sure to differ from the one sent: "111111" when the real code is "000000",
		// and "000000" otherwise.
		type(verify, R.id.verify_username, code.equals("000000") ? "111111" : "000000");
		click(verify, R.id.verify_putin);
		Thread.sleep(300); // the refusal shows nothing: give the reply time to come back
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(verify).getNextStartedActivity());
		// The refused code must neither open a screen nor create the account on the server.
		assertNull(server.user("13900000009"));
		type(verify, R.id.verify_username, code);
		click(verify, R.id.verify_putin);
		waitFor(started(verify));
		final HomePageActivity home = next(verify, HomePageActivity.class);
		// The screen after registration is ready once its current fragment is set.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return home.currentFragment != null;
			}
		});
		assertTrue(UserInfo.getUser(app));
		assertEquals(server.user("13900000009").token, UserInfo.getAccessToken(app));
		// The password typed on the register screen is the one the server finally stores, so it
		// must travel through the verify screen.
		assertEquals("abcdef", server.user("13900000009").password);
	}

	@Test
	public void resetAForgottenPassword() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.signin_modification);
		ModifyActivity modify = next(login, ModifyActivity.class);
		type(modify, R.id.modification_phone, "13800000002");
		click(modify, R.id.modification_getcode);
		waitFor(toast("验证码已发送"));
		type(modify, R.id.modification_verification, server.smsCode("13800000002"));
		click(modify, R.id.modification_ok);
		waitFor(started(modify));
		ModifyNextActivity next = next(modify, ModifyNextActivity.class);
		type(next, R.id.modification_next_passwd, "newpass1");
		type(next, R.id.modification_next_passwd_too, "newpass2");
		click(next, R.id.modification_next_ok);
		// The mismatch is caught on the device, so the toast is already there without waiting for
		// a reply.
		assertEquals("两次密码不一致！！", ShadowToast.getTextOfLatestToast());
		type(next, R.id.modification_next_passwd_too, "newpass1");
		click(next, R.id.modification_next_ok);
		waitFor(toast("修改成功！！"));
		// A successful reset returns to the login screen, where the new password must work.
		login = next(next, LoginActivity.class);
		type(login, R.id.editText_userphone, "13800000002");
		type(login, R.id.editText_passwd, "newpass1");
		click(login, R.id.btnsignin);
		waitFor(toast("登录成功"));
		assertEquals(server.user("13800000002").token, UserInfo.getAccessToken(app));
	}

	@Test
	public void logInWithWeChatOrQq() throws Exception {
		final LoginActivity login = loginScreen();
		click(login, R.id.signin_qq);
		// The QQ button only checks that its app is installed, and shows this toast when it is
		// not.
		assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		// With this package installed, the weixin button gets as far as its sign-in dialog.
		shadowOf(app.getPackageManager()).installPackage(wx);
		click(login, R.id.signin_weixin);
		// Before any account is set up for the social library, the sign-in dialog ends at once and
		// nothing starts.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(login).getNextStartedActivity());
		int users = server.users.size();
		UMServiceFactory.setAccount(app, SHARE_MEDIA.WEIXIN, "wx-openid-1", "微信小王", "", "2");
		// the server out of reach: the sign-in fails and its dialog closes
		System.setProperty("evvaro.server", "http://127.0.0.1:1");
		click(login, R.id.signin_weixin);
		final Dialog busy = ShadowDialog.getLatestDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !busy.isShowing();
			}
		});
		assertNull(shadowOf(login).getNextStartedActivity());
		// The server address is put back before the next attempt, which should now succeed.
		System.setProperty("evvaro.server", server.url());
		click(login, R.id.signin_weixin);
		waitFor(started(login));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		StubServer.User u = server.user("wx-openid-1");
		assertEquals("微信小王", u.nick);
		assertEquals("wx", u.fromType);
		// For a third-party account the openID is what gets stored as the telephone.
		assertEquals("wx-openid-1", UserInfo.getTelephone(app));
		assertEquals(u.token, UserInfo.getAccessToken(app));
		next(login, HomePageActivity.class);
		// the same openID signs in to the same account
		UserInfo.DelUserInfo(app);
		final LoginActivity again = loginScreen();
		click(again, R.id.signin_weixin);
		waitFor(started(again));
		assertEquals(users + 1, server.users.size());
		assertEquals(u.token, UserInfo.getAccessToken(app));
	}

	/** The phone's gallery: every picture is the one file. */
	public static class Gallery extends ContentProvider {
		/**
		 * The picture file lives in the app's cache directory; the test writes it before the
		 * provider is queried.
		 */
		static File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query returns one row, so the projection must name exactly one column or
			// addRow throws an IllegalArgumentException.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { photo.getPath() });
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Home page on the me tab, its header opens the profile (result request 6005). */
	private ActivityController<HomePageActivity> meTab() throws Exception {
		// Logs in first, so the me tab shows the signed-in header.
		logIn("13800000001");
		ActivityController<HomePageActivity> c = Robolectric.buildActivity(HomePageActivity.class,
				new Intent().putExtra("login", true)).setup();
		click(c.get(), R.id.view_hp_buttom_userinfo);
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	private UserInfoActivity profile(ActivityController<HomePageActivity> home) {
		click(home.get(), R.id.frag_user_info);
		// Peeked, not taken, so back can later take this same intent and answer it.
		Intent i = shadowOf(home.get()).peekNextStartedActivityForResult().intent;
		assertEquals(UserInfoActivity.class.getName(), i.getComponent().getClassName());
		// Pausing and stopping the home page mirrors it being covered by the profile screen, so
		// the restart in back runs its full return path.
		home.pause().stop();
		return Robolectric.buildActivity(UserInfoActivity.class, i).setup().get();
	}

	/** Hands the profile's result back to the home page and shows it again. */
	private void back(ActivityController<HomePageActivity> home, int result) {
		Intent i = shadowOf(home.get()).getNextStartedActivityForResult().intent;
		// The result carries no data intent; only the result code tells the home page what
		// happened.
		shadowOf(home.get()).receiveResult(i, result, null);
		// Restart and resume run the home page's return path, where the header is refreshed.
		home.restart().resume();
	}

	@Test
	public void editMyProfile() throws Exception {
		ActivityController<HomePageActivity> home = meTab();
		assertEquals("惊喜小王", ((TextView) home.get().findViewById(R.id.frag_user_name)).getText().toString());
		final UserInfoActivity profile = profile(home);
		// avatar: the picture chosen in the gallery is cut to 200 px, uploaded and shown
		click(profile, R.id.userinfo_head);
		// The dialog's negative button leads to the gallery pick, checked by the ACTION_PICK
		// action just below.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		FileOutputStream out = new FileOutputStream(Gallery.photo);
		// A 400x300 picture, wider than the 200 px the avatar is cut to, so the shown width proves
		// the cut happened.
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Registers the gallery under the authority "media", which the content URI handed back
		// below uses.
		Robolectric.setupContentProvider(Gallery.class, "media");
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		File upload = new File(Constant.LOCALTEMPIMGDIR, "ioitshakeheadtemp.png");
		final StubServer.User u = server.user("13800000001");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The stored avatar is updated only after the server accepts the upload, so this
				// waits for the whole round trip.
				return u.avatar.equals(UserInfo.getImgAvatar(app));
			}
		});
		final ImageView head = (ImageView) profile.findViewById(R.id.userinfo_imghead);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 200;
			}
		});
		// The server keeps files by the last path segment of the avatar URL: for ".../abc.png" the
		// key is "abc.png". The uploaded bytes must equal the local temp file.
		assertArrayEquals(Files.readAllBytes(upload.toPath()), server.files.get(u.avatar.substring(u.avatar.lastIndexOf('/') + 1)));
		// nickname
		click(profile, R.id.userinfo_name);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) d.findViewById(R.id.content)).getChildAt(0)).setText("新昵称");
		d.findViewById(R.id.positiveButton).performClick();
		waitFor(text(profile, R.id.userinfo_textname, "新昵称"));
		// sex
		click(profile, R.id.userinfo_sex);
		ShadowDialog.getLatestDialog().findViewById(R.id.userinfo_sex_woman).performClick();
		waitFor(text(profile, R.id.userinfo_sex_text, "女"));
		// Choosing the woman option is stored on the server as sex "2".
		assertEquals("2", u.sex);
		assertEquals("新昵称", u.nick);
		// back on the me tab the new name shows
		back(home, Activity.RESULT_CANCELED);
		assertEquals("新昵称", ((TextView) home.get().findViewById(R.id.frag_user_name)).getText().toString());
	}

	@Test
	public void changeTheBoundPhone() throws Exception {
		UserInfoActivity profile = profile(meTab());
		click(profile, R.id.userinfo_phone);
		Dialog d = ShadowDialog.getLatestDialog();
		// An old phone that is not the account's is refused on the device with a toast.
		type(d, R.id.userinfo_phone_old, "13800000002");
		d.findViewById(R.id.positiveButton).performClick();
		assertEquals("手机号错误", ShadowToast.getTextOfLatestToast());
		type(d, R.id.userinfo_phone_old, "13800000001");
		type(d, R.id.userinfo_phone_new, "13900000007");
		d.findViewById(R.id.userinfo_phone_verifybtn).performClick();
		waitFor(toast("验证码已发送"));
		type(d, R.id.userinfo_phone_verify, server.smsCode("13900000007"));
		d.findViewById(R.id.positiveButton).performClick();
		// The phone shows masked: the first three and last three digits kept and five stars in
		// between.
		waitFor(text(profile, R.id.userinfo_textphone, "139*****007"));
		assertEquals("13900000007", UserInfo.getTelephone(app));
		// The server now finds the same account, nickname unchanged, under the new phone.
		assertEquals("惊喜小王", server.user("13900000007").nick);
	}

	@Test
	public void changeThePassword() throws Exception {
		UserInfoActivity profile = profile(meTab());
		click(profile, R.id.userinfo_passwd);
		Dialog d = ShadowDialog.getLatestDialog();
		// Wrong old password, refused first; then the old password is right but the confirmation
		// differs, refused too.
		type(d, R.id.userinfo_passwd_oldpasswd, "123455");
		type(d, R.id.userinfo_passwd_newpasswd, "abc123");
		type(d, R.id.userinfo_passwd_venifypasswd, "abc123");
		d.findViewById(R.id.positiveButton).performClick();
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		type(d, R.id.userinfo_passwd_oldpasswd, "123456");
		type(d, R.id.userinfo_passwd_venifypasswd, "abc124");
		d.findViewById(R.id.positiveButton).performClick();
		assertEquals("新密码不匹配", ShadowToast.getTextOfLatestToast());
		type(d, R.id.userinfo_passwd_venifypasswd, "abc123");
		d.findViewById(R.id.positiveButton).performClick();
		waitFor(toast("密码修改成功"));
		// The new password is kept both on the device and on the server.
		assertEquals("abc123", UserInfo.getPasswd(app));
		assertEquals("abc123", server.user("13800000001").password);
	}

	@Test
	public void logOut() throws Exception {
		ActivityController<HomePageActivity> home = meTab();
		UserInfoActivity profile = profile(home);
		click(profile, R.id.userinfo_exit);
		assertTrue(profile.isFinishing());
		// Logging out finishes the profile screen with result code 6006, which the home page acts
		// on.
		assertEquals(6006, shadowOf(profile).getResultCode());
		back(home, 6006);
		assertFalse(UserInfo.getUser(app));
		// After logout the stored token reads as an empty string.
		assertEquals("", UserInfo.getAccessToken(app));
		assertEquals("点击登录", ((TextView) home.get().findViewById(R.id.frag_user_name)).getText().toString());
		click(home.get(), R.id.view_hp_buttom_friend);
		// The friend tab is locked again, so the home page finishes to go to login.
		assertTrue(home.get().isFinishing());
	}
}
