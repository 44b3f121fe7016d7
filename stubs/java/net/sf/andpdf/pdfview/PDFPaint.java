/*
 * Stand-in for com.sun.pdfview.PDFPaint of the Android PDF renderer (not served): only the
 * switch that PdfConvert sets. pdfbox picks its own anti-aliasing, so nothing reads it.
 * Kept out of com.sun.*, which Robolectric never loads inside its sandbox.
 */
package net.sf.andpdf.pdfview;

public class PDFPaint {
	/**
	 * In the renderer's PDFPaint, true makes drawing anti-aliased.
	 */
	public static boolean s_doAntiAlias = false;
}
