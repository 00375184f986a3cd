/*
 * Thin wrappers over android.util.Log. i turns any object, null included, into text with
 * String.valueOf.
 */
package com.sybelix;

import android.util.Log;

/**
 * The app's logging, written to android.util.Log.
 */
public class Say {

	public static void i(String tag, Object msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, Throwable t) {
		// The throwable's own text serves as the message, and Log adds its stack trace.
		Log.e(tag, String.valueOf(t), t);
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
