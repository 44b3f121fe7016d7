/*
 * Supplies fixed settings shared by extraction and export: page render size, output folders on
 * external storage, the OLE extraction flag, the ratio, and the default export type and file name.
 * Every getter returns a constant or an unchanging static, so no setup call is needed first.
 */
package com.lordedor.office.b2b.common;

import android.os.Environment;

import com.lordedor.office.service.HOfficeService;

public class HncProperties {
	
	private static final int DEFAULT_SIZE_W = 1280;
	private static final int DEFAULT_SIZE_H = 800;
	
	private static final String DEFAULT_EXTRACT_PATH = Environment.getExternalStorageDirectory() + "/.HncService/Ext/" ;
	private static final String DEFAULT_EXPORT_PATH = Environment.getExternalStorageDirectory() + "/.HncService/Exp/" ;;
	
	private static final String DEFAULT_EXPORT_FILENAME = "NewDocument";
	private static final int DEFAULT_EXPORT_TYPE = HOfficeService.EX_DOC_TYPE_PDF;
	
	private static boolean isOleInclude = true;
	
	private static float mRatio = 1.0f;
	
	
	public static int getExtractSizeW() {
		return DEFAULT_SIZE_W;
	}
	
	public static int getExtractSizeH() {
		return DEFAULT_SIZE_H;
	}
	
	
	public static String getExtractFilePath() {
		return DEFAULT_EXTRACT_PATH;
	}
	
	public static boolean isOleObjectExtract() {
		return isOleInclude;
	}
	
	public static float getRatio() {
		return mRatio;
	}

	
	/**
	 * The extension comes from comparing with the default export type: the PDF type gives
	 * ".../.HncService/Exp/NewDocument.pdf", and any other type gives the ".pptx" ending.
	 */
	public static String getExportFilePathName(int docType) {
		return String.format("%s%s.%s", DEFAULT_EXPORT_PATH, DEFAULT_EXPORT_FILENAME, (docType == DEFAULT_EXPORT_TYPE) ? "pdf" : "pptx");
	}
	
	public static int getExportDocType() {
		return DEFAULT_EXPORT_TYPE;
	}
	
	
}
