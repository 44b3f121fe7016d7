/*
 * isValid is true when the device's SDK level, Build.VERSION.SDK_INT, is at least MIN_SDK_VERSION;
 * nothing else is checked.
 */
package com.lordedor.office.security;

import android.content.Context;
import android.os.Build;

public class VersionManager {
	/**
	 * The oldest platform the library runs on: its tasks run in parallel on the AsyncTask thread
	 * pool (API 11), so that cancel() reaches a running render.
	 */
	private static final int MIN_SDK_VERSION = Build.VERSION_CODES.HONEYCOMB;

	public static boolean isValid(Context context) {
		return Build.VERSION.SDK_INT >= MIN_SDK_VERSION;
	}
}
