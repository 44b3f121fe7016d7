/*
 * Stand-in for com.sun.pdfview.PDFImage of the Android PDF renderer (not served): only the switch
 * that PdfConvert sets. pdfbox always draws a page's images, so nothing reads it.
 * Kept out of com.sun.*, which Robolectric never loads inside its sandbox.
 */
package net.sf.andpdf.pdfview;

public class PDFImage {
	/**
	 * In the renderer's PDFImage, false leaves images out of drawn pages.
	 */
	public static boolean sShowImages = true;
}
