/*
 * Stand-in for com.sun.pdfview.PDFPage of the Android PDF renderer (not served): the page's size
 * and its image, which Apache PDFBox draws and which is handed back as an android Bitmap.
 * Kept out of com.sun.*, which Robolectric never loads inside its sandbox.
 */
package net.sf.andpdf.pdfview;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PDFPage {
	private PDDocument mDocument;
	private int mIndex;

	PDFPage(PDDocument document, int index) {
		mDocument = document;
		mIndex = index;
	}

	/** Width in points, as the page is shown (after its rotation). */
	public float getWidth() {
		return isTurned() ? box().getHeight() : box().getWidth();
	}

	public float getHeight() {
		return isTurned() ? box().getWidth() : box().getHeight();
	}

	/**
	 * Draws the clip (in points, from the top left of the shown page) scaled to width x height,
	 * on white when drawbg is set.
	 */
	public Bitmap getImage(int width, int height, RectF clip, boolean drawbg, boolean wait) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		try {
			// pdfbox clears the page with the background colour first
			g.setBackground(drawbg ? Color.WHITE : new Color(0, true));
			// A null clip throws here, while the renderer's PDFPage draws the whole page box in
			// that case.
			g.scale(width / clip.width(), height / clip.height());
			g.translate(-clip.left, -clip.top);
			// wait is ignored, since pdfbox finishes drawing before returning; the renderer
			// promises a finished image only when wait is set.
			new PDFRenderer(mDocument).renderPageToGraphics(mIndex, g);
		} finally {
			g.dispose();
		}
		int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	private PDRectangle box() {
		return mDocument.getPage(mIndex).getCropBox();
	}

	private boolean isTurned() {
		return mDocument.getPage(mIndex).getRotation() % 180 != 0;
	}
}
