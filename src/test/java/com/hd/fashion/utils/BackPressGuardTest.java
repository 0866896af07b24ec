/*
 * Checks that markPressed(ms) keeps isPressedRecently true for exactly that span, using
 * Robolectric's SystemClock.sleep to advance the simulated clock: still true at 2999 of 3000 ms,
 * false at 3000, and false right after a press whose span has already run out.
 */
package com.hd.fashion.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class BackPressGuardTest {

	@Test
	public void aPressCountsForTheGivenTimeOnly() {
		// forget a press that an earlier test left
		BackPressGuard.markPressed(-SystemClock.uptimeMillis());
		assertFalse(BackPressGuard.isPressedRecently());
		BackPressGuard.markPressed(3000L);
		assertTrue(BackPressGuard.isPressedRecently());
		SystemClock.sleep(2999);
		assertTrue(BackPressGuard.isPressedRecently());
		SystemClock.sleep(1);
		assertFalse(BackPressGuard.isPressedRecently());
	}
}
