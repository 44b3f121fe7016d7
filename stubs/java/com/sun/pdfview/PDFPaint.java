/*
 * Stand-in for com.sun.pdfview.PDFPaint of the Android PDF renderer (not served): only the
 * switch that PdfConvert sets. pdfbox picks its own anti-aliasing, so nothing reads it.
 */
package com.sun.pdfview;

public class PDFPaint {
	public static boolean s_doAntiAlias = false;
}
