package com.evvaro;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.content.LocalBroadcastManager;

import com.evvaro.data.UserData;
import com.evvaro.db.DataHelper;
import com.evvaro.db.PrizeDataHelper;
import com.evvaro.parser.UserParser;
import com.evvaro.stubserver.StubServer;
import com.evvaro.utils.NetworkUtils;
import com.evvaro.utils.ThreadPoolManager;
import com.evvaro.utils.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the screen tests: the stub server started in-process, this test's own local database,
 * a demo user logged in as the app logs in, and waiting for the replies of background requests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
	protected StubServer server;
	protected Application app;
	private static Requests requests;

	/** ThreadPoolManager's three threads, counting the requests handed to them and those that have ended. */
	private static class Requests extends ThreadPoolExecutor {
		final AtomicInteger started = new AtomicInteger(), ended = new AtomicInteger();

		Requests() {
			super(3, 3, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		}

		@Override
		public void execute(Runnable task) {
			started.incrementAndGet();
			super.execute(task);
		}

		@Override
		protected void afterExecute(Runnable task, Throwable t) {
			ended.incrementAndGet();
		}
	}

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Robolectric keeps static fields between tests: open the database helpers on this test's files
		for (Class<?> c : new Class<?>[] { DataHelper.class, PrizeDataHelper.class }) {
			Field f = c.getDeclaredField("dataHelper");
			f.setAccessible(true);
			f.set(null, null);
		}
		DataHelper.getInstance(app);
		PrizeDataHelper.getInstance(app);
		// and a new LocalBroadcastManager, so screens of earlier tests no longer receive this test's broadcasts
		Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
		lbm.setAccessible(true);
		lbm.set(null, null);
		// the app's request threads, counting their requests for settle()
		Field pool = ThreadPoolManager.class.getDeclaredField("service");
		pool.setAccessible(true);
		if (!(pool.get(ThreadPoolManager.getInstance()) instanceof Requests)) {
			pool.set(ThreadPoolManager.getInstance(), new Requests());
		}
		requests = (Requests) pool.get(ThreadPoolManager.getInstance());
		server = StubServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Logs a demo user in as HomePageActivity does: the login action, UserParser, UserInfo.AddUserInfo. */
	protected void logIn(String phone) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("actionName", "login");
		params.put("telephone", phone);
		params.put("password", "123456");
		params.put("deviceType", "3");
		UserParser parser = new UserParser();
		UserData user = parser.parseJSON(NetworkUtils.getContent("http://203.0.113.10:80/SurpriseShake2.0.0/login", params));
		UserInfo.AddUserInfo(app, user, "123456");
		UserInfo.setUserJson(app, user.getJsonString());
	}

	/** A finger on v moving from fromY to toY in ten steps and lifted there. */
	protected static void touchDrag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** Runs the main looper until done holds (background requests come back meanwhile), at most 20 s. */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 2000 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.call());
	}

	/** How many requests have been handed to ThreadPoolManager so far. */
	protected static int requestsStarted() {
		return requests.started.get();
	}

	/**
	 * Runs the main looper until every request handed to ThreadPoolManager has come back and its answer
	 * has been handled, with the requests those answers start (answers come back in any order), at most 20 s.
	 */
	protected static void settle() throws Exception {
		for (int i = 0; i < 2000; i++) {
			// a request posts its answer before it ends, and requests start on this thread only
			int started = requests.started.get();
			boolean ended = requests.ended.get() == started;
			shadowOf(Looper.getMainLooper()).idle();
			if (ended && requests.started.get() == started) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}
}
