/*
 * Wraps android.util.Log. Each level flag is fixed to BuildConfig.DEBUG, so guarded calls drop out
 * of release builds.
 */
package com.weltetia.app.tv.utils;

import com.weltetia.app.tv.BuildConfig;

/**
 * Logging on only in debug builds; callers test the flags before logging.
 */
public class Log {

	/**
	 * The flags are compile-time constants, so an if (Log.D) block costs nothing in release.
	 */
	public static final boolean D = BuildConfig.DEBUG;
	public static final boolean V = BuildConfig.DEBUG;
	public static final boolean I = BuildConfig.DEBUG;
	public static final boolean E = BuildConfig.DEBUG;

	public static void d(String tag, String msg) {
		// "" + msg logs a null message as "null".
		android.util.Log.d(tag, "" + msg);
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, "" + msg);
	}

	public static void v(String tag, String msg, Throwable tr) {
		android.util.Log.v(tag, "" + msg, tr);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, "" + msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, "" + msg);
	}
}
