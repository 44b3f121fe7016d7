package org.dallarel.iview.graphic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * A drawable resource's bitmap drawn into a rectangle.
 */
public class ImageMarker extends RectangleShape {
	private Bitmap bitmap;

	public ImageMarker(Resources res, int id, SimpleRectangle rect) {
		super(rect);
		bitmap = BitmapFactory.decodeResource(res, id);
	}

	@Override
	public void draw(Canvas canvas, Transform2D t) {
		SimpleRectangle r = viewRect(t);
		canvas.drawBitmap(bitmap, null, new RectF(r.x, r.y, r.x + r.width, r.y + r.height), getPaint());
	}
}
