/*
 * Wraps an Android View in a RectangleShape. When a model is read it remakes the view from a
 * stored class name and text, and on every draw it measures, lays out and paints the view in its
 * mapped rectangle.
 */
package org.dallarel.iview.graphic;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

/**
 * An Android view, such as a button, laid out and drawn in a rectangle. A ShapeObjectController set
 * on the shape gives it its touch behaviour.
 */
public class ViewShape extends RectangleShape {
	private View view;

	public ViewShape(View view, SimpleRectangle rect) {
		super(rect);
		this.view = view;
	}

	/**
	 * Makes the view again from its class, in the context of a view that shows the model.
	 */
	ViewShape(RawInputStream in) throws IOException {
		super(in);
		// The two strings come in the order write puts them, after what the superclass reads:
		// class name, then text. The class needs a public constructor taking a Context, or an
		// IOException is thrown.
		String[] s = in.readStrings();
		try {
			view = (View) Class.forName(s[0]).getConstructor(Context.class).newInstance(in.getContext());
		} catch (ReflectiveOperationException e) {
			throw new IOException("cannot make " + s[0], e);
		}
		if (view instanceof TextView)
			((TextView) view).setText(s[1]);
	}

	/**
	 * Writes the view's class and, for a TextView such as a button, its text.
	 */
	@Override
	public void write(RawOutputStream out) throws IOException {
		super.write(out);
		out.writeStrings(new String[] { view.getClass().getName(), view instanceof TextView ? ((TextView) view).getText().toString() : "" });
	}

	@Override
	public void draw(Canvas canvas, Transform2D t) {
		SimpleRectangle r = viewRect(t);
		int w = Math.round(r.width);
		int h = Math.round(r.height);
		// Both specs are EXACTLY, so the view takes the rounded size of the mapped rectangle; 10.6
		// by 4.4 becomes 11 by 4.
		view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, w, h);
		// The view is laid out at (0, 0), so the canvas is moved to the rectangle and restored
		// afterwards, leaving later drawing unshifted.
		canvas.save();
		canvas.translate(r.x, r.y);
		view.draw(canvas);
		canvas.restore();
	}
}
