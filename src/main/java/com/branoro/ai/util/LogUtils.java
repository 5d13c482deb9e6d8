/*
 * Sends error-level entries to the Android log, each method returning at once when DEBUG is off
 * and replacing a null tag with the default tag.
 */
package com.branoro.ai.util;

import android.util.Log;

public class LogUtils {

	private static final boolean DEBUG = true;

	private static final String DEFAULT_LOG_TAG = "GO LOCKER THEME--->>>";

	public static void log(String tag, Exception e) {
		if (!DEBUG)
			return;

		if (null == tag) {
			tag = DEFAULT_LOG_TAG;
		}

		String msg = e.getMessage();
		// A throwable without a message is printed as a stack trace instead, so its tag is not
		// used.
		if (null == msg) {
			e.printStackTrace();
		} else {
			Log.e(tag, msg);
		}
	}

	public static void log(String tag, Error e) {
		if (!DEBUG)
			return;

		if (null == tag) {
			tag = DEFAULT_LOG_TAG;
		}

		String msg = e.getMessage();
		if (null == msg) {
			e.printStackTrace();
		} else {
			Log.e(tag, msg);
		}
	}

	public static void log(String tag, String msg) {
		if (!DEBUG)
			return;

		if (null == tag) {
			tag = DEFAULT_LOG_TAG;
		}
		Log.e(tag, msg);
	}

}
