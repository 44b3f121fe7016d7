/*
 * Stand-in for com.sun.pdfview.PDFFile of the Android PDF renderer (not served): opens the
 * document with Apache PDFBox, with only the members PdfConvert calls.
 * Kept out of com.sun.*, which Robolectric never loads inside its sandbox.
 */
package net.sf.andpdf.pdfview;

import java.io.IOException;

import net.sf.andpdf.nio.ByteBuffer;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

public class PDFFile {
	private PDDocument mDocument;

	public PDFFile(ByteBuffer buf) throws IOException {
		mDocument = Loader.loadPDF(buf.toBytes());
	}

	public int getNumPages() {
		return mDocument.getNumberOfPages();
	}

	/** pagenum starts at 1. */
	public PDFPage getPage(int pagenum, boolean wait) {
		// wait is ignored here, unlike the renderer's PDFFile, which with wait set returns only
		// once the page is fully parsed.
		return new PDFPage(mDocument, pagenum - 1);
	}
}
