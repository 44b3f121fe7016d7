/*
 * Round-trip and failure tests for the model's stream format. A model holding one of each shape
 * type, layer names and colours, a shared paint, a named value and an unselectable object is
 * written to a file and read into a fresh model, whose layers must then describe the same. Cut,
 * malformed or failing input must end in an IOException, both through RawInputStream and through
 * the model's own read. Writing into a missing folder must throw too.
 */
package org.dallarel.iview.graphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.Button;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;

import org.dallarel.iview.stage01.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelStreamTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Used to compare each shape's bounds as a view with no scale or shift sees them.
	 */
	private final Transform2D identity = new Transform2D(1, 0, 0, 1, 0, 0);

	private static SimplePoint[] points(float... xy) {
		// Pairs of values become points; an odd last value is dropped by the integer division.
		SimplePoint[] p = new SimplePoint[xy.length / 2];
		for (int i = 0; i < p.length; i++)
			p[i] = new SimplePoint(xy[2 * i], xy[2 * i + 1]);
		return p;
	}

	private static String paint(Paint p) {
		// Colour, style, stroke width, text size and flags: the Paint fields the round trip must
		// keep.
		return Arrays.asList(p.getColor(), p.getStyle(), p.getStrokeWidth(), p.getTextSize(), p.getFlags()).toString();
	}

	/**
	 * Each object's class, bounds in model units and in the view, and paint.
	 */
	private String describe(GraphicLayer layer) {
		StringBuilder sb = new StringBuilder(layer.getName() + " " + paint(layer.getPaint()));
		for (ShapeIterator it = layer.getIterator(); it.hasNext();) {
			ShapeObject so = it.next();
			sb.append("\n").append(so.getClass().getSimpleName()).append(so.getMBR(null)).append(so.getMBR(identity)).append(paint(so.getPaint()));
		}
		return sb.toString();
	}

	@Test
	public void aModelReadsBackWithItsShapesLayersAndNamedValue() throws Exception {
		GraphicModel model = new GraphicModel(2);
		model.getLayer(1).setName("top");
		model.setLayerColor(1, Color.valueOf(Color.BLUE));
		Paint red = new Paint(Paint.ANTI_ALIAS_FLAG);
		// A half-transparent red stroke paint with anti-aliasing, width 3 and text size 20, set on
		// both the rectangle and the label.
		red.setColor(0x80FF0000);
		red.setStyle(Paint.Style.STROKE);
		red.setStrokeWidth(3);
		red.setTextSize(20);
		model.addObject(new LineShape(1.5f, 2, 30, 40), 0, false);
		PolylineShape arrow = new PolylineShape(points(0, 0, 50, 10, 90, 80));
		arrow.setArrowDirection(3);
		model.addObject(arrow, 0, false);
		model.addObject(new PolygonShape(points(10, 10, 60, 10, 30, 50)), 0, false);
		model.addObject(new SplineShape(points(0, 0, 20, 30, 40, 0, 60, 30)), 1, false);
		RectangleShape rect = new RectangleShape(new SimpleRectangle(5, 6, 70, 80));
		rect.setPaint(red);
		model.addObject(rect, 1, false);
		PointShape point = new PointShape(12.25f, 13);
		point.setType(129);
		point.setSize(10);
		model.addObject(point, 1, false);
		// The text holds quotes, a non-ASCII letter and a line break, which the written form must
		// carry and read back unchanged.
		LabelShape label = new LabelShape(new SimplePoint(3, 4), "Hello \"\u00e9\"\n");
		label.setFont(Typeface.DEFAULT_BOLD);
		label.setForeground(0xFFAA8C5F);
		label.setPaint(red);
		model.addObject(label, 1, false);
		model.addObject(new FilledLabelShape(new SimplePoint(0, 100), "Start"), 1, false);
		model.addObject(new ImageMarker(context.getResources(), R.drawable.icon, new SimpleRectangle(120, 250, 16, 16)), 1, false);
		Button button = new Button(context);
		button.setText("Go");
		model.addObject(new ViewShape(button, new SimpleRectangle(230, 110, 140, 80)), 1, false);
		model.setSelectable(point, false);
		model.setNamedValue(new NamedValue("author", "kim"));
		File file = File.createTempFile("model", ".txt");
		model.write(file.getPath());

		GraphicModel copy = new GraphicModel();
		// A view is made for the copy before reading, as for the models in the other tests.
		new GraphicView(context, copy);
		copy.read(file.getPath());
		assertEquals(2, copy.countLayer());
		for (int i = 0; i < 2; i++)
			assertEquals(describe(model.getLayer(i)), describe(copy.getLayer(i)));
		assertEquals("kim", copy.getNamedValue("author").getValue());
		ShapeObject line = copy.getLayer(0).getIterator().next();
		// After reading, a shape with no paint of its own again uses its layer's Paint instance.
		assertSame(copy.getLayer(0).getPaint(), line.getPaint());
		ShapeIterator top = copy.getLayer(1).getIterator();
		// Skipping the spline and the rectangle makes the third object of layer 1 the point that
		// was made unselectable before writing.
		top.next();
		top.next();
		assertFalse(copy.isAllowed(top.next()));
	}

	@Test
	public void aMalformedOrCutFileOrAnUnwritableFileThrowsToTheModelsCaller() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GraphicModel model = new GraphicModel();
		model.addObject(new LineShape(0, 0, 10, 10), false);
		model.write(new DataOutputStream(bytes));
		byte[] whole = bytes.toByteArray();
		// Two bad inputs: text that is no model, and the written model short of its last 40 bytes.
		for (byte[] bad : new byte[][] { "not a model".getBytes(), Arrays.copyOf(whole, whole.length - 40) }) {
			try {
				new RawInputStream(new DataInputStream(new ByteArrayInputStream(bad))).read(new GraphicModel());
				fail();
			} catch (IOException expected) {
			}
			try {
				new GraphicModel().read(new DataInputStream(new ByteArrayInputStream(bad)));
				fail();
			} catch (IOException expected) {
			}
		}
		// The name of an existing temp file plus .d is never created, so the folder for model.txt
		// doesn't exist.
		File noFolder = new File(File.createTempFile("model", ".txt").getPath() + ".d", "model.txt");
		try {
			model.write(noFolder.getPath());
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void aReadErrorInsideAListThrows() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GraphicModel model = new GraphicModel();
		model.addObject(new PolylineShape(points(0, 0, 1234.5f, 10, 90, 80)), false);
		model.write(new DataOutputStream(bytes));
		// The text (the tokenizer skips the zero bytes) up to a number of the points, then a disk error
		String text = bytes.toString("ISO-8859-1").replace("\0", "");
		// ISO-8859-1 maps each byte to one char, so indexes in the text match bytes and getBytes
		// gives the same bytes back; the cut keeps 1234.5 itself, six characters from where it
		// starts.
		byte[] head = text.substring(0, text.indexOf("1234.5") + 6).getBytes("ISO-8859-1");
		final int[] errors = { 0 };
		InputStream failing = new SequenceInputStream(new ByteArrayInputStream(head), new InputStream() {
			@Override
			public int read() throws IOException {
				// A reader still reading after so many errors would read on forever: stop it.
				if (++errors[0] > 1000)
					throw new Error();
				throw new IOException("disk error");
			}
		});
		try {
			new RawInputStream(new DataInputStream(failing)).read(new GraphicModel());
			fail();
		} catch (IOException expected) {
		}
		// Fewer than 1000 errors means the reader gave up after the first failures instead of
		// reading on.
		assertTrue(errors[0] < 1000);
	}
}
