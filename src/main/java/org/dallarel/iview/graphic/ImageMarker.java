/*
 * Decodes a drawable resource to a bitmap and draws it scaled into the view rectangle of its
 * RectangleShape bounds. In the stream the bitmap follows RectangleShape's fields as one int list:
 * width, height, then each pixel split into two 16-bit halves.
 */
package org.dallarel.iview.graphic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.io.IOException;

/**
 * A drawable resource's bitmap drawn into a rectangle.
 */
public class ImageMarker extends RectangleShape {
	private Bitmap bitmap;

	public ImageMarker(Resources res, int id, SimpleRectangle rect) {
		super(rect);
		bitmap = BitmapFactory.decodeResource(res, id);
	}

	ImageMarker(RawInputStream in) {
		super(in);
		int[] v = in.readInts();
		// The list holds 2 ints plus 2 per pixel, so the pixel count is length / 2 - 1: a 2 by 1
		// bitmap gives 6 ints and 2 pixels.
		int[] pixels = new int[v.length / 2 - 1];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = v[2 * i + 2] << 16 | v[2 * i + 3];
		bitmap = Bitmap.createBitmap(pixels, v[0], v[1], Bitmap.Config.ARGB_8888);
	}

	/**
	 * Writes the bitmap's width, height and pixels.
	 */
	@Override
	public void write(RawOutputStream out) throws IOException {
		super.write(out);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] v = new int[2 + 2 * pixels.length];
		v[0] = w;
		v[1] = h;
		for (int i = 0; i < pixels.length; i++) {
			// >>> keeps the high half unsigned, so 0xFF00FF00 is written as 0xFF00 then 0xFF00.
			v[2 * i + 2] = pixels[i] >>> 16;
			v[2 * i + 3] = pixels[i] & 0xFFFF;
		}
		out.writeInts(v);
	}

	@Override
	public void draw(Canvas canvas, Transform2D t) {
		SimpleRectangle r = viewRect(t);
		canvas.drawBitmap(bitmap, null, new RectF(r.x, r.y, r.x + r.width, r.y + r.height), getPaint());
	}
}
