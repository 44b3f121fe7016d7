/*
 * Pairs a name with a value; writeAll writes a table's values as a flat list of name and text
 * pairs, and readAll sets them back on a model.
 */
package org.dallarel.iview.graphic;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A value that a model holds under a name.
 */
public class NamedValue {
	private String name;
	private Object value;

	public NamedValue(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Writes each name and its value's text; a null table as an empty list.
	 */
	static void writeAll(RawOutputStream out, Hashtable table) throws IOException {
		String[] s = new String[table != null ? 2 * table.size() : 0];
		int i = 0;
		for (Enumeration e = table != null ? table.elements() : null; e != null && e.hasMoreElements();) {
			NamedValue v = (NamedValue) e.nextElement();
			s[i++] = v.name;
			// String.valueOf writes a null value as "null", and every value comes back as a
			// String, so an Integer 5 reads back as "5".
			s[i++] = String.valueOf(v.value);
		}
		out.writeStrings(s);
		out.writeEnd();
	}

	/**
	 * Sets the values that writeAll wrote on the model, each as a String.
	 */
	static void readAll(RawInputStream in, GraphicModel model) {
		String[] s = in.readStrings();
		// A trailing name without a value is skipped.
		for (int i = 0; i + 1 < s.length; i += 2)
			model.setNamedValue(new NamedValue(s[i], s[i + 1]));
	}
}
