/*
 * Parses the text model format that RawOutputStream writes back into a GraphicModel. read checks
 * the header, builds a TextShapeReader around the bag reader whose class the file names, then
 * fills the model's named values and layers. The typed read methods that shapes' stream
 * constructors call all delegate to that reader, so they only work during read. Objects are made
 * by reflection through create, which calls each class's constructor that takes this stream, and
 * that constructor reads its own fields in order.
 */
package org.dallarel.iview.graphic;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Reads a model that RawOutputStream wrote. Shapes, and the bag reader that the file names, are
 * made by class name through their constructor that takes a RawInputStream.
 */
public class RawInputStream {
	DataInputStream in;
	GraphicModel model;
	/**
	 * Set by read and shared with the TextShapeReader, so both consume the same token sequence.
	 */
	private Tokenizer tokenizer;
	private ShapeReaderBase reader;

	public RawInputStream(DataInputStream in) {
		this.in = in;
	}

	/**
	 * Adds the file's named values, layers and objects to the model. A file that does not follow
	 * the format throws an IOException.
	 */
	public void read(GraphicModel model) throws IOException {
		this.model = model;
		tokenizer = new Tokenizer(in);
		try {
			// The header must be the three words, a token of kind -2 and "#Reader", in that order;
			// word returns null for other kinds, so any mismatch fails the equals test instead of
			// throwing.
			if (!"#OpenView".equals(word()) || !"Views".equals(word()) || !"Java".equals(word()) || tokenizer.nextToken() != -2
					|| !"#Reader".equals(word()))
				throw new IOException("not a model file");
			expect(':');
			// The bag reader is made by create from the class named after the colon, so it can
			// read from this stream while it is being constructed.
			reader = new TextShapeReader(this, model, (ShapeObjectBagReader) create(word()), tokenizer);
			if (!GraphicModel.class.getName().equals(word()))
				throw new IOException("no model in the file");
			expect('{');
			// As GraphicModel.writeState wrote them
			NamedValue.readAll(this, model);
			readLayers();
			expect('}');
		} catch (RuntimeException e) {
			throw new IOException("malformed model", e);
		}
	}

	private String word() throws IOException {
		// -3 is the token kind that carries a word in stringValue.
		return tokenizer.nextToken() == -3 ? tokenizer.stringValue : null;
	}

	void expect(int c) throws IOException {
		if (tokenizer.nextToken() != c)
			throw new IOException("'" + (char) c + "' expected");
	}

	/**
	 * Reads "Layers [", then each layer's class name and state in braces, separated by commas, then
	 * "]". The model gains the layers that it lacks.
	 */
	private void readLayers() throws IOException {
		if (!"Layers".equals(word()))
			throw new IOException("no layers in the file");
		expect('[');
		// Commas between layers are optional. The i-th block goes to the model's i-th layer, which
		// is made first when the model has fewer layers; layers the model already has are updated
		// in place.
		for (int i = 0;; i++) {
			int t = tokenizer.nextToken();
			if (t == ',')
				t = tokenizer.nextToken();
			if (t == ']')
				break;
			if (t != -3)
				throw new IOException("layer expected");
			expect('{');
			if (i >= model.countLayer())
				model.addLayer(i);
			model.getLayer(i).readState(this);
			expect('}');
		}
	}

	Object create(String className) throws IOException {
		try {
			// getDeclaredConstructor also finds package-private constructors such as
			// PolylineShape's, and setAccessible lets them be called from here.
			Constructor c = Class.forName(className).getDeclaredConstructor(RawInputStream.class);
			c.setAccessible(true);
			return c.newInstance(this);
		} catch (InvocationTargetException e) {
			// An IOException thrown by the constructor is passed on as it is, so the caller sees
			// the reader's own message.
			if (e.getCause() instanceof IOException)
				throw (IOException) e.getCause();
			throw new IOException(className, e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IOException("cannot make " + className, e);
		}
	}

	/**
	 * The context of a view that shows the model, for the shapes that hold an Android view.
	 */
	Context getContext() throws IOException {
		Iterator it = model.getAllView();
		// Only the first view is used; any view of the same model serves.
		if (!it.hasNext())
			throw new IOException("the model is in no view");
		return ((GraphicView) it.next()).getContext();
	}

	public boolean readBoolean() {
		return reader.readBoolean();
	}

	public boolean[] readBooleans() {
		return reader.readBooleans();
	}

	public int readInt() {
		return reader.readInt();
	}

	public int[] readInts() {
		return reader.readInts();
	}

	public String readString() {
		return reader.readString();
	}

	public String[] readStrings() {
		return reader.readStrings();
	}

	public SimplePoint readPoint() {
		return reader.readPoint();
	}

	public SimplePoint[] readPoints() {
		return reader.readPoints();
	}

	public SimpleRectangle readRectangle() {
		return reader.readRectangle();
	}

	public PersistentShape readShape(boolean shared, boolean shapesAreObjects) throws IOException {
		return reader.readShape(shared, shapesAreObjects);
	}

	/**
	 * Reads a list that writeIterator wrote; the bag reader stores each object.
	 */
	public ShapeObject[] readObjects() throws IOException {
		return (ShapeObject[]) reader.readShapes(false, true);
	}

	/**
	 * Reads what writeTypefaces wrote. The text names no font family, so each typeface comes back
	 * as the default one of its style.
	 */
	public Typeface[] readTypefaces() throws IOException {
		Vector v = new Vector();
		expect('[');
		// Entries may be separated by commas, and the end of the stream before "]" is an error,
		// not an empty list.
		for (int t = tokenizer.nextToken(); t != ']'; t = tokenizer.nextToken()) {
			if (t == -1)
				throw new EOFException();
			if (t == ',')
				continue;
			// Each entry is a keyword and a name. After DEF a style number follows and the name is
			// defined; otherwise the name must have been defined earlier, and an unknown name
			// gives null in the array.
			boolean def = "DEF".equals(tokenizer.stringValue);
			String name = word();
			if (def) {
				tokenizer.nextToken();
				reader.definitions.put(name, Typeface.defaultFromStyle(Integer.parseInt(tokenizer.stringValue)));
				// The style's name and the bold flag
				word();
				word();
			}
			v.add(reader.definitions.get(name));
		}
		return (Typeface[]) v.toArray(new Typeface[v.size()]);
	}

	/**
	 * Reads what RawOutputStream.writePaint wrote.
	 */
	public Paint readPaint() {
		int[] v = readInts();
		// The floats are read even when the ints are empty, so the stream stays in step with
		// writePaint, which always writes both lists.
		float[] f = reader.readFloats();
		if (v.length == 0)
			return null;
		Paint p = new Paint(v[2]);
		// The colour is rebuilt from its two 16-bit halves: 0x80FF and 0x0000 give 0x80FF0000.
		p.setColor(v[0] << 16 | v[1]);
		// Style, cap and join are stored as enum ordinals, so the enum order must be the same for
		// writer and reader.
		p.setStyle(Paint.Style.values()[v[3]]);
		p.setStrokeCap(Paint.Cap.values()[v[4]]);
		p.setStrokeJoin(Paint.Join.values()[v[5]]);
		p.setStrokeWidth(f[0]);
		p.setTextSize(f[1]);
		return p;
	}
}
