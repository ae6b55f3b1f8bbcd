/*
 * Robolectric tests for PullToRefreshView wrapping a two-row ListView. Synthetic drags pull the
 * view down to reach the header listener or up to reach the footer listener, and counters record
 * each call. The tests check that a refresh fires once until it is completed, that completion
 * returns the scroll to 0, and that the enable switches or an empty list stop a refresh.
 */
package com.evvaro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshViewTest {

	private PullToRefreshView view;
	private ArrayAdapter<String> adapter;
	/**
	 * Counts of listener calls. Asserts compare them to show whether a drag started a refresh.
	 */
	private int headerCalls, footerCalls;
	/**
	 * When true, the footer listener completes its own refresh before returning, so the refresh is
	 * already finished when the drag ends.
	 */
	private boolean completeAtOnce;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new PullToRefreshView(activity);
		ListView list = new ListView(activity);
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
		adapter.add("a");
		adapter.add("b");
		list.setAdapter(adapter);
		view.addView(list);
		// Setting the content view attaches the view to a window before any touch is sent.
		activity.setContentView(view);
		view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			public void onHeaderRefresh(PullToRefreshView v) {
				headerCalls++;
			}
		});
		view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			public void onFooterRefresh(PullToRefreshView v) {
				footerCalls++;
				if (completeAtOnce) {
					v.onFooterRefreshComplete();
				}
			}
		});
	}

	/**
	 * Sends one gesture from fromY to toY. ACTION_DOWN is followed by ten ACTION_MOVE steps of a
	 * tenth each and then ACTION_UP at toY. For 100 to 700 the moves go 160, 220 and so on up to
	 * 700, 10 ms apart.
	 */
	private void drag(float fromY, float toY) {
		// Measure and layout give the view a 480x800 size before each gesture.
		view.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
		// Idling the main looper runs the tasks the view posted, so the asserts see the state
		// after the finger is released.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullingDownRefreshesOnceUntilComplete() {
		// A 30 px pull stays below the refresh point, and the 600 px pull after it crosses that
		// point.
		drag(100, 130);
		assertEquals("a short pull does not refresh", 0, headerCalls);
		drag(100, 700);
		assertEquals(1, headerCalls);
		assertTrue(view.getRefreshFlag());
		drag(100, 700);
		assertEquals("no second refresh while one runs", 1, headerCalls);
		// Completing the footer leaves the header refresh running.
		view.onFooterRefreshComplete();
		assertTrue(view.getRefreshFlag());
		view.onHeaderRefreshComplete();
		// A second header completion changes nothing. The flag is clear and the scroll is back at
		// 0.
		view.onHeaderRefreshComplete();
		assertFalse(view.getRefreshFlag());
		assertEquals(0, view.getScrollY());

		// With pull-to-refresh off, a long pull down calls no listener, and footerCalls at 0 shows
		// that pulling down never reaches the footer.
		view.setEnablePullTorefresh(false);
		drag(100, 700);
		assertEquals(1, headerCalls);
		assertEquals("footer untouched", 0, footerCalls);
	}

	@Test
	public void pullingUpAtBottomLoadsMoreWhenEnabledAndListHasRows() {
		completeAtOnce = true;
		// A 600 px pull up starts loading more.
		drag(700, 100);
		assertEquals(1, footerCalls);
		assertFalse("completed inside the listener", view.getRefreshFlag());
		assertEquals(0, view.getScrollY());

		// With load-more off, the same pull up does not call the footer.
		view.setEnablePullLoadMoreDataStatus(false);
		drag(700, 100);
		assertEquals(1, footerCalls);

		view.setEnablePullLoadMoreDataStatus(true);
		// Load-more is on again, but with no rows the pull still calls nothing.
		adapter.clear();
		drag(700, 100);
		assertEquals("an empty list loads no more", 1, footerCalls);
		assertEquals(0, headerCalls);
	}
}
