package com.hd.fashion.utils;

import android.content.Context;

/**
 * Reports an uncaught exception through Logger, then hands it on to the handler that was there
 * before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private final Context context;
	private final Thread.UncaughtExceptionHandler previous;

	public CrashHandler(Context context) {
		this.context = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// installed again on every start: keep reporting once
		this.previous = current instanceof CrashHandler ? ((CrashHandler) current).previous : current;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		Logger.logError(context, "Uncaught exception in " + thread.getName(), e);
		if (previous != null) {
			previous.uncaughtException(thread, e);
		}
	}
}
