package kr.co.lorsatra.utils;

import android.util.Log;

/**
 * Log wrapper of the app: prints messages at or above LEVEL (an android.util.Log priority),
 * each prefixed with the calling method's name.
 */
public final class Logger {
	public static int LEVEL = Log.DEBUG;

	private Logger() {
	}

	public static void d(String tag, String msg) {
		if (LEVEL <= Log.DEBUG) {
			Log.d(tag, caller() + msg);
		}
	}

	public static void e(String tag, String msg) {
		if (LEVEL <= Log.ERROR) {
			Log.e(tag, caller() + msg);
		}
	}

	// [0] getStackTrace, [1] caller, [2] d or e, [3] the method that logs
	private static String caller() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		return stack.length > 3 ? stack[3].getMethodName() + "() " : "";
	}
}
