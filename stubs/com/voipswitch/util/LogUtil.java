package com.voipswitch.util;

import android.util.Log;

/**
 * Stand-in for the VoIP library's logging helper, which can't be had here: writes each line to
 * android.util.Log under one tag.
 */
public final class LogUtil {
	private static final String TAG = "Hayo";

	public static void verbose(String message) {
		Log.v(TAG, message);
	}

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	public static void info(String message) {
		Log.i(TAG, message);
	}

	public static void warn(String message) {
		Log.w(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}

	public static void logException(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}
}
