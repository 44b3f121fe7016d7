/*
 * Holds the info-update message code (113) and a fixed .pptx path on external storage.
 */
package com.lordedor.office.b2b.common;

import android.os.Environment;

public class Constants {
	private static final int MSG_BASE = 112;
	public static final int MSG_UPDATE_INFO = MSG_BASE + 1;
	
	public static final String HARDCODING_EXTRACT_DOCUMENT_PATH = Environment.getExternalStorageDirectory() + "/test.pptx";
}
