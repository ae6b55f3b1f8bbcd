package com.evvaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.stubserver.StubServer;

import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * The start, not a test: `mvn -q test -Dtest=StartApp` runs the app as its users start it. The stub
 * server on a free loopback port, then com.evvaro.LaunchActivity from the launcher, following the
 * screens it starts (the intro on the first run, whose last page is tapped, the splash, the festival
 * page on its dates, the home page); prints each screen's class and visible texts and saves the last
 * one as target/screen.png.
 */
@RunWith(StartApp.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/** Runs start() under Robolectric; it carries no @Test, so it is no test of the suite. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> c) throws InitializationError {
			super(c);
		}

		@Override
		protected List<FrameworkMethod> computeTestMethods() {
			return start(getTestClass().getJavaClass());
		}

		@Override
		protected HelperTestRunner getHelperTestRunner(Class<?> c) throws InitializationError {
			return new HelperTestRunner(c) {
				@Override
				protected List<FrameworkMethod> computeTestMethods() {
					return start(getTestClass().getJavaClass());
				}
			};
		}

		private static List<FrameworkMethod> start(Class<?> c) {
			try {
				return Collections.singletonList(new FrameworkMethod(c.getMethod("start")));
			} catch (NoSuchMethodException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public void start() throws Exception {
		StubServer server = StubServer.start();
		System.out.println("server " + server.url());
		Activity screen = Robolectric.buildActivity(LaunchActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		while (true) {
			settle();
			print(screen);
			if (screen instanceof IntroActivity) {
				// the user swipes to the last page and taps it
				ViewPager pager = (ViewPager) screen.findViewById(R.id.intro_viewpager);
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				settle();
				for (int i = 0; i < pager.getChildCount(); i++) {
					if (pager.getChildAt(i).hasOnClickListeners()) {
						pager.getChildAt(i).performClick();
					}
				}
			}
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null && !screen.isFinishing()) {
				// the splash and the festival page go on after 2 s
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
				next = shadowOf(screen).getNextStartedActivity();
			}
			if (next == null) {
				break;
			}
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
					next).setup().get();
		}
		View decor = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved target/screen.png");
		server.stop();
	}

	/** Runs the main looper while background requests come back, until it has been quiet for 0.5 s. */
	private static void settle() throws InterruptedException {
		for (int quiet = 0, i = 0; quiet < 50 && i < 1000; i++) {
			Thread.sleep(10);
			quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getName());
		texts(screen.getWindow().getDecorView());
	}

	private static void texts(View v) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("   " + ((TextView) v).getText().toString().replace("\n", " / "));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
