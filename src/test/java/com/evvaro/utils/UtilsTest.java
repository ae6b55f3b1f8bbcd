package com.evvaro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The small rules the lists rest on: day counts, distances, image tokens, sizes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {

	@Test
	public void daysDistancesTokensAndSizes() {
		// end - today for the validity, today - got for the elapsed days
		assertEquals(2, TimeUtils.getDays("2024-03-01", "2024-02-28"));
		assertEquals(-1, TimeUtils.getDays("2024-05-01", "2024-05-02"));
		assertEquals(TimeUtils.getStringDateShort().length(), 10);
		// metres between (longitude, latitude) points: 0.01 degree of latitude is about 1112 m
		double d = MathUtils.GetShortDistance(116.40, 39.90, 116.40, 39.91);
		assertTrue(d > 1100 && d < 1125);
		assertEquals("http://i/a.png?accessToken=T", StringUtil.updateURLaccessToken("http://i/a.png", "T"));
		assertEquals("http://i/a.png?w=1&accessToken=T", StringUtil.updateURLaccessToken("http://i/a.png?w=1", "T"));
		assertEquals("http://i/a.png?accessToken=T&w=1", StringUtil.updateURLaccessToken("http://i/a.png?accessToken=old&w=1", "T"));
		assertNull(StringUtil.updateURLaccessToken(null, "T"));
		assertEquals("0K", DataCleanManager.getFormatSize(100));
		assertEquals("1.50MB", DataCleanManager.getFormatSize(1.5 * 1024 * 1024));
	}
}
