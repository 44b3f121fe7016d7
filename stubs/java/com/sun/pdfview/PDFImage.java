/*
 * Stand-in for com.sun.pdfview.PDFImage of the Android PDF renderer (not served): only the switch
 * that PdfConvert sets. pdfbox always draws a page's images, so nothing reads it.
 */
package com.sun.pdfview;

public class PDFImage {
	public static boolean sShowImages = true;
}
