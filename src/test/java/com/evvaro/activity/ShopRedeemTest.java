/*
 * Walks one user's prize from the storage tab to being redeemed, with the shop's QR code fed to
 * the scanner as camera preview frames. The test clicks through the home page, the prize details
 * screen and its exchange dialog, builds each screen from the intent the previous one started, and
 * passes the scanner's result back by hand. It then checks the award's state on the stub server
 * and that the storage list has shrunk by one entry.
 */
package com.evvaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.ScreenTest;
import com.evvaro.stubserver.StubServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Redeeming a prize at the shop: its exchange code, then the shop's QR code scanned with the camera.
 */
public class ShopRedeemTest extends ScreenTest {

	/**
	 * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
	 * throws NoSuchFieldException here.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** A 640x480 NV21 preview frame (the camera's default) holding text as a QR code, or blank. */
	private static byte[] frame(String text) throws Exception {
		// NV21 is a 640*480 = 307200-byte luminance plane followed by 153600 interleaved chroma
		// bytes, 460800 in all; only the luminance plane is drawn on below.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		// 255 luminance everywhere is a white frame, so only the dark modules set below can form a
		// code.
		Arrays.fill(frame, (byte) 255);
		// A 1x1 matrix has no bit set, so a null text leaves the frame blank.
		BitMatrix qr = text == null ? new BitMatrix(1) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				if (qr.get(x, y)) {
					// The 300x300 code sits centred: (640-300)/2 = 170 across and (480-300)/2 = 90
					// down. Its last byte is at 389*640+469 = 249429, still inside the luminance
					// plane.
					frame[(90 + y) * 640 + 170 + x] = 0;
				}
			}
		}
		return frame;
	}

	private static void await(final ListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Holds only once the adapter exists and has exactly count rows, so it also waits
				// out a reload that changes the count.
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
	}

	@Test
	public void redeemByScanningTheShopsCode() throws Exception {
		logIn("13800000001");
		// If several awards of this user match the product, the last one found is used.
		StubServer.Award movie = null;
		for (StubServer.Award a : server.awards.values()) {
			if (a.owner.equals(server.user("13800000001").id) && a.product.equals("1002000001")) {
				movie = a;
			}
		}
		// the prize opened from the storage tab
		ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class, new Intent().putExtra("login", true)).setup();
		home.get().findViewById(R.id.view_hp_buttom_storage).performClick();
		// Idling the main looper lets the tab switch run before the list is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = (ListView) home.get().findViewById(R.id.storagemy_content_listview);
		await(list, 3);
		for (int i = 0; i < 3; i++) {
			// getView with a null convert view inflates a fresh row each time; the click is made
			// on that fresh row, which carries the item's listener.
			if ("电影票".equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.storage_my_list_title)).getText().toString())) {
				list.getAdapter().getView(i, null, list).findViewById(R.id.storage_my_list).performClick();
			}
		}
		// The details screen is built from the intent the home page started, so it gets whatever
		// extras the row click put in.
		final PrizeDetailsActivity d = Robolectric.buildActivity(PrizeDetailsActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "电影票".equals(((TextView) d.findViewById(R.id.prize_name)).getText().toString());
			}
		});

		// the exchange code shown, the dialog's button starts the scanner for 6002
		d.findViewById(R.id.exchange_prize).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(movie.code, ((TextView) dialog.findViewById(R.id.exchange_prize_dialog_tv)).getText().toString());
		dialog.findViewById(R.id.exchange_prize_dialog_btn).performClick();
		assertFalse(dialog.isShowing());
		// This consumes the intent the dialog button started, so it is the one the scanner is
		// built from and later paired with its result.
		ShadowActivity.IntentForResult started = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(6002, started.requestCode);
		QrScanActivity scan = Robolectric.buildActivity(QrScanActivity.class, started.intent).setup().get();
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.capture_preview);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
		// The fake holder does not call its callbacks on its own; they are invoked here so the
		// scanner's surface hooks run, after which the preview is expected to be running.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		Camera camera = (Camera) field(scan, "camera");
		assertTrue(shadowOf(camera).isPreviewing());

		// a frame without a code keeps scanning; the shop's code (its id) returns it, with a beep
		shadowOf(camera).invokePreviewCallback(frame(null));
		assertFalse(scan.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame("1002"));
		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		assertEquals("1002", shadowOf(scan).getResultIntent().getStringExtra("url"));
		// The beep is checked on the screen's own SoundPool, read from its field of that name.
		assertTrue(shadowOf((SoundPool) field(scan, "pool")).wasResourcePlayed(R.raw.beep));

		// Delivering the result by hand stands in for the system returning from the scanner to the
		// details screen.
		shadowOf(d).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已兑换".equals(((TextView) d.findViewById(R.id.exchange_prize)).getText().toString());
			}
		});
		assertTrue(ShadowToast.showedToast("兑换成功"));
		assertEquals("exchanged", movie.state);
		// back on the storage tab, the redeemed prize has left it
		home.pause().resume();
		await(list, 2);
	}
}
