package com.hd.fashion.utils;

import android.os.SystemClock;

/**
 * Remembers a back press for a while, so that a second one within that time can leave.
 */
public class BackPressGuard {

	private static long pressedUntil = 0;

	public static boolean isPressedRecently() {
		return SystemClock.uptimeMillis() < pressedUntil;
	}

	public static void markPressed(long millis) {
		pressedUntil = SystemClock.uptimeMillis() + millis;
	}
}
