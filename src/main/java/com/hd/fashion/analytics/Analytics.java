/*
 * Forwards init, events, screens and install sources to Logger.logInfo under the Analytics tag;
 * init reads the context only for its package name, and nothing is sent anywhere else.
 */
package com.hd.fashion.analytics;

import android.content.Context;

import com.hd.fashion.utils.Logger;

/**
 * Writes each event, screen and install source through Logger.
 */
public class Analytics {

	private static final String TAG = "Analytics";

	public static void init(Context context) {
		Logger.logInfo(TAG, "init " + context.getPackageName());
	}

	public static void trackEvent(Context context, String category, String action, String label) {
		Logger.logInfo(TAG, "event " + category + " / " + action + " / " + label);
	}

	public static void trackScreen(Context context, String screen) {
		Logger.logInfo(TAG, "screen " + screen);
	}

	public static void logInstallSource(Context context, String source) {
		Logger.logInfo(TAG, "install source " + source);
	}
}
