package org.dallarel.iview.graphic;

import java.io.IOException;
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

	static void writeAll(RawOutputStream out, Hashtable table) throws IOException {
	}
}
