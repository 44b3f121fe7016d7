/*
 * Serialises a model and its shapes as text for RawInputStream. All typed writes go to one
 * TextModelWriter that is made with the stream. Shapes call these methods from their write methods
 * and close each record with writeEnd, so a shape must write its fields in the order its stream
 * constructor reads them.
 */
package org.dallarel.iview.graphic;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes a model to a data stream, as text through TextModelWriter.
 */
public class RawOutputStream {
	DataOutputStream out;
	private ShapeWriterBase writer;

	public RawOutputStream(DataOutputStream out) {
		this.out = out;
		// One writer serves the whole stream, so any state it keeps lasts across all calls.
		writer = new TextModelWriter(this, out);
	}

	/**
	 * No binary writer exists: the model is written as text all the same.
	 */
	public void setBinary() {
	}

	public void write(GraphicModel model) throws IOException {
		writer.setModel(model);
		// writeListEnd writes the header lines, writeListStart the model's block.
		writer.writeListEnd();
		writer.writeListStart();
	}

	public void write(ShapeObject so) throws IOException {
		writer.writeShape(so, true);
	}

	public void writeLayers(GraphicLayer[] layers) throws IOException {
		writer.writeLayers(layers);
	}

	public void writeEnd() throws IOException {
		writer.writeEnd();
	}

	public void writeBoolean(boolean value) throws IOException {
		writer.writeBoolean(value);
	}

	public void writeBooleans(boolean[] values) throws IOException {
		writer.writeBooleans(values);
	}

	public void writeInt(int value) throws IOException {
		writer.writeInt(value);
	}

	/**
	 * The reader keeps numbers as floats, which hold 24 bits: values beyond that, such as
	 * colours, are written in 16-bit halves.
	 */
	public void writeInts(int[] values) throws IOException {
		writer.writeInts(values);
	}

	public void writeString(String s) throws IOException {
		writer.writeString(s);
	}

	public void writeStrings(String[] strings) throws IOException {
		writer.writeStrings(strings);
	}

	public void writePoint(SimplePoint point) throws IOException {
		writer.writePoint(point);
	}

	public void writePoints(SimplePoint[] points) throws IOException {
		writer.writePoints(points);
	}

	public void writeRectangle(SimpleRectangle rect) throws IOException {
		writer.writeRectangle(rect);
	}

	public void writeIterator(ShapeIterator iterator) throws IOException {
		writer.writeIterator(iterator);
	}

	public void writeTypefaces(Typeface[] typefaces) throws IOException {
		writer.writeTypefaces(typefaces);
	}

	/**
	 * Writes the paint's colour, flags, style, cap, join, stroke width and text size; null as empty
	 * lists.
	 */
	public void writePaint(Paint p) throws IOException {
		// A null paint still writes both lists, empty, so the reader sees a record of the same
		// shape.
		int c = p != null ? p.getColor() : 0;
		// The unsigned shift keeps the high half positive: 0x80FF0000 >>> 16 is 0x80FF (33023),
		// where a signed shift would give a negative number, and both halves then fit in 16 bits.
		writeInts(p == null ? null : new int[] { c >>> 16, c & 0xFFFF, p.getFlags(), p.getStyle().ordinal(), p.getStrokeCap().ordinal(),
				p.getStrokeJoin().ordinal() });
		writer.writeFloats(p == null ? null : new float[] { p.getStrokeWidth(), p.getTextSize() });
		// Ends the paint's record, which is separate from the shape's own record.
		writeEnd();
	}

	public void flush() throws IOException {
		out.flush();
	}
}
