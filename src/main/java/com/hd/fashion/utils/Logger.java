/*
 * Wraps android.util.Log: log and debug write at debug level and logInfo at info, under the
 * caller's tag; every error method writes under one fixed tag with the stack trace.
 */
package com.hd.fashion.utils;

import android.content.Context;
import android.util.Log;

/**
 * The app's one log: messages, and errors with their stack traces.
 */
public class Logger {

	private static final String TAG = "AnimalWallpapers";

	public static void log(String tag, String message) {
		// The empty-string prefix writes a null message as the word null.
		Log.d(tag, "" + message);
	}

	public static void logInfo(String tag, String message) {
		Log.i(tag, "" + message);
	}

	public static void debug(String tag, String message) {
		Log.d(tag, "" + message);
	}

	public static void logError(Throwable e) {
		Log.e(TAG, "" + e.getMessage(), e);
	}

	public static void logError(Context context, String message, Throwable e) {
		Log.e(TAG, message + ": " + e.getMessage(), e);
	}

	public static void logException(Throwable e) {
		logError(e);
	}

	public static void error(Throwable e) {
		logError(e);
	}
}
