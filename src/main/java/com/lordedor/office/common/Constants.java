/*
 * Holds the compile-time switches and shared values used across the library: document type codes,
 * package, service and native library names, four arrays of intent actions, storage paths under
 * external storage, and size limits. Most fields are final. PASSWORD_ENCRYPTION_POLICY_ENABLE and
 * DEBUG can be changed at run time, and DEBUG gates the debug logging in
 * CommonUtils.makeTemporaryImageFile.
 */
package com.lordedor.office.common;

import android.os.Environment;

public class Constants {

	/**
	 * Feature switches; as static final booleans they are compile-time constants, so any branch on
	 * them is fixed when the code is compiled.
	 */
	public static final boolean SUPPORT_THREAD_INIT = true;
	public static final boolean SUPPORT_SAVE_TO_PDF_ONLY = false;
	public static final boolean SUPPORT_TMP_IMG = false;
	public static final boolean SUPPORT_RPC = true;

	public static boolean PASSWORD_ENCRYPTION_POLICY_ENABLE = false;
	public static final boolean EMULATE = false;

	/**
	 * Codes returned by CommonUtils.getDocumentType. Families 0 to 4 are cell, show, write, hwp
	 * and pdf; DOC_TYPE_ALL is one past the last family, and DOC_TYPE_UNKNOWN marks a missing or
	 * unrecognized extension.
	 */
	public static final int DOC_TYPE_CELL = 0;
	public static final int DOC_TYPE_SHOW = 1;
	public static final int DOC_TYPE_WRITE = 2;
	public static final int DOC_TYPE_HWP = 3;
	public static final int DOC_TYPE_PDF = 4;
	public static final int DOC_TYPE_ALL = 5;
	public static final int DOC_TYPE_UNKNOWN = -1;

	public static final String OFFICE_HCELL_VIEWER_PACKAGE = "com.lordedor.office.hcell.viewer.hcell_viewer_apk";
	
	public static final String OFFICE_HCELL_EDITOR_PACKAGE = "com.lordedor.office.hcell.editor.hcell_apk";
	public static final String OFFICE_HWRITE_VIEWER_PACKAGE = "com.lordedor.office.hwrite.viewer.hwrite_apk";
	public static final String OFFICE_HWRITE_EDITOR_PACKAGE = "com.lordedor.office.hwrite.editor.hwrite_apk";
	public static final String OFFICE_HSHOW_VIEWER_PACKAGE = "com.lordedor.office.hshow.viewer.hshow_viewer_apk";
	public static final String OFFICE_HSHOW_EDITOR_PACKAGE = "com.lordedor.office.hshow.editor.hshow_apk";
	public static final String OFFICE_HWP_VIEWER_PACKAGE = "com.lordedor.office.hwp.viewer.hwp_apk"; 
	public static final String OFFICE_HWP_EDITOR_PACKAGE = "com.lordedor.office.hwp.editor.hwp_apk";
	
	/**
	 * The HOFFICE priority value is the higher of the two.
	 */
	public static final int HOFFICE_ACTION_PRIORITY = 1;
	public static final int SOFFICE_ACTION_PRIORITY = 0;

	/**
	 * Each of the four action arrays lists xls, ppt, doc, hwp and pdf in that order, the same
	 * order as DOC_TYPE_CELL through DOC_TYPE_PDF, so a family code from 0 to 4 selects the
	 * matching action.
	 */
	public static final String[] SOFFICE_EXTRACT_ACTION_LIST = {
			"com.samsung.android.sdk.office.xls.extract.PICK",
			"com.samsung.android.sdk.office.ppt.extract.PICK",
			"com.samsung.android.sdk.office.doc.extract.PICK",
			"com.samsung.android.sdk.office.hwp.extract.PICK",
			"com.samsung.android.sdk.office.pdf.extract.PICK" };

	public static final String[] SOFFICE_EXPORT_ACTION_LIST = {
			"com.samsung.android.sdk.office.xls.export.PICK",
			"com.samsung.android.sdk.office.ppt.export.PICK",
			"com.samsung.android.sdk.office.doc.export.PICK",
			"com.samsung.android.sdk.office.hwp.export.PICK",
			"com.samsung.android.sdk.office.pdf.export.PICK" };

	public static final String[] HOFFICE_EXTRACT_ACTION_LIST = {
			"com.lordedor.office.service.xls.extract.PICK",
			"com.lordedor.office.service.ppt.extract.PICK",
			"com.lordedor.office.service.doc.extract.PICK",
			"com.lordedor.office.service.hwp.extract.PICK",
			"com.lordedor.office.service.pdf.extract.PICK" };

	public static final String[] HOFFICE_EXPORT_ACTION_LIST = {
			"com.lordedor.office.service.xls.export.PICK",
			"com.lordedor.office.service.ppt.export.PICK",
			"com.lordedor.office.service.doc.export.PICK",
			"com.lordedor.office.service.hwp.export.PICK",
			"com.lordedor.office.service.pdf.export.PICK" };

	/**
	 * Same numbering as the first four DOC_TYPE codes: cell 0, show 1, write 2, hwp 3.
	 */
	public static final int NATIVE_KINDS_HCELL = 0;
	public static final int NATIVE_KINDS_HSHOW = 1;
	public static final int NATIVE_KINDS_HWRITE = 2;
	public static final int NATIVE_KINDS_HWP = 3;

	/**
	 * Ordered so that none < init < ready.
	 */
	public static final int state_none = -1;
	public static final int state_init = 0;
	public static final int state_ready = 1;

	public static final String INTEGRATION_OFFICE_VIEWER_PACKAGE = "com.lordedor.office.viewer_apk";
	public static final String INTEGRATION_OFFICE_HCELL_SERVICE_NAME = "com.lordedor.office.service.hcell.HanOfficeService"; 
	public static final String INTEGRATION_OFFICE_HSHOW_SERVICE_NAME = "com.lordedor.office.service.hshow.HanOfficeService";
	public static final String INTEGRATION_OFFICE_HWRITE_SERVICE_NAME = "com.lordedor.office.service.hwrite.HanOfficeService";
	public static final String INTEGRATION_OFFICE_HWP_SERVICE_NAME = "com.lordedor.office.service.hwp.HanOfficeService";
	public static final String SERVICE_CLASS_NAME = "com.lordedor.office.service.HanOfficeService";
	

	public static final String HCELL_VIEWER_NAME = "hancellviewer";
	public static final String HSHOW_VIEWER_NAME = "hanshowviewer";
	public static final String HWRITE_VIEWER_NAME = "hanwriteviewer";
	public static final String HWP_VIEWER_NAME = "hanwordviewer";
	
	/**
	 * Each family's native library names are kept as an array, here with a single entry each.
	 */
	public static final String[] HCELL_SHARED_LIB_NAME = {"hcell"};
	public static final String[] HSHOW_SHARED_LIB_NAME = {"hshow"};
	public static final String[] HWRITE_SHARED_LIB_NAME = {"hwrite"};
	public static final String[] HWP_SHARED_LIB_NAME = {"hwp"};

	public static final int Error = -1;
	/**
	 * Computed once, when the class loads, from the external storage directory; PDF_TEMP_FILE and
	 * the temporary image directory in CommonUtils are built on it.
	 */
	public static final String BASE_PATH = Environment.getExternalStorageDirectory() + "/hoffice";
	public static final String PDF_TEMP_FILE = BASE_PATH+"/temp.pdf";
	public static final int ACTIVITY_RQUEST_CODE_INSTALLED = 10011;

	public static final String HYPERLINK_INFO_KEY = "com.lordedor.office.hyperlink.info";
	
	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes, that is 10 MiB; the product is computed in int, where
	 * it fits, before widening to long.
	 */
	public static final long LIMITS_LARGE_FILE_SIZE = 10 * 1024 * 1024;

	//SHARED VIEW 관련 설정
	public static final String VIEWER_SHARED_APK_NAME = "LordedorOffice_Viewer_Shared";
	public static final String VIEWER_DOWNLOAD_URL_BASE = "http://viewer-download.example/static-apc/";
	public static final String SHARED_PACKAGE = "com.lordedor.androidpc.launcher.shared";
	public static final String SHARED_VIEWER_PACKAGE = "com.lordedor.androidpc.launcher.sharedviewer";
	public static final String SHARED_VIEWER_OPEN_ACTION = "com.lordedor.androidpc.intent.action.INSTALL_ONLY";
	public static final boolean VIEWER_DOWNLOAD_TEST = false;
	/**
	 * Not final, so it can be switched at run time; when true, CommonUtils.makeTemporaryImageFile
	 * logs its arguments.
	 */
	public static boolean DEBUG = false; /* For debug true, release false*/
}
