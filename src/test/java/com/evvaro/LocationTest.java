/*
 * Builds LaunchActivity with the network provider on, feeds it one simulated fix and checks that
 * it stores the longitude as X and the latitude as Y once the main looper has handled the fix.
 */
package com.evvaro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.evvaro.utils.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash screen's location fix reaches the app on the main thread, longitude as X. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	@Test
	public void fixIsStoredAsLongitudeAndLatitude() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Robolectric.buildActivity(LaunchActivity.class).setup();
		// Before the simulated fix, no location has been stored yet.
		assertEquals("", UserInfo.getLocationX(app));

		// Passing true for enabled-only makes this pick the network provider that was enabled
		// above.
		Location fix = new Location(lm.getBestProvider(new Criteria(), true));
		fix.setLongitude(116.397128);
		fix.setLatitude(39.916527);
		shadowOf(lm).simulateLocation(fix);
		// Polls at most 300 times, 10 ms apart, idling the main looper each time so that the
		// handling of the posted fix runs.
		for (int i = 0; i < 300 && "".equals(UserInfo.getLocationX(app)); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The doubles are stored as their text.
		assertEquals("116.397128", UserInfo.getLocationX(app));
		assertEquals("39.916527", UserInfo.getLocationY(app));
	}
}
