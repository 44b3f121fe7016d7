/*
 * Reads a token at a time from the stream, keeping one character of lookahead in peek and the last
 * token's kind in type so that pushBack can replay it. nextToken skips blanks, then reads a quoted
 * string with its escapes, a run of word characters, or one other character. A run becomes a
 * number when Float.parseFloat accepts it and a word otherwise, and stringValue and numberValue
 * hold the last text and value.
 */
package org.dallarel.iview.graphic;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Splits a text model into tokens: a word (-3), a number (-2), a quoted string ('"') or any other
 * character as itself; -1 at the end. Words and numbers are runs of letters, digits and "_.$#+-".
 * The text writer puts a zero byte before most characters: zero bytes are skipped.
 */
final class Tokenizer {
	String stringValue;
	float numberValue;
	private InputStream in;
	private int type;
	private boolean pushedBack;
	/**
	 * A character read past a word or number, or -2 for none.
	 */
	private int peek = -2;

	Tokenizer(InputStream in) {
		this.in = in;
	}

	/**
	 * Takes the held character first; -2 or a zero byte makes it read on, so zero bytes vanish
	 * even inside quoted strings, and a held -1 comes back without touching the stream.
	 */
	private int read() throws IOException {
		int c = peek;
		peek = -2;
		while (c == -2 || c == 0)
			c = in.read();
		return c;
	}

	private static boolean inWord(int c) {
		return c < 128 && Character.isLetterOrDigit(c) || "_.$#+-".indexOf(c) >= 0;
	}

	int nextToken() throws IOException {
		if (pushedBack) {
			pushedBack = false;
			return type;
		}
		int c = read();
		while (c == ' ' || c == '\n' || c == '\r' || c == '\t')
			c = read();
		StringBuilder sb = new StringBuilder();
		if (c == '"') {
			for (c = read(); c != '"'; c = read()) {
				if (c < 0)
					throw new EOFException("unterminated string");
				if (c == '\\') {
					c = read();
					if (c == 'u')
						c = Integer.parseInt("" + (char) read() + (char) read() + (char) read() + (char) read(), 16);
					else if (c == 't' || c == 'n' || c == 'r')
						c = "\t\n\r".charAt("tnr".indexOf(c));
				}
				sb.append((char) c);
			}
			stringValue = sb.toString();
			return type = '"';
		}
		if (c < 0 || !inWord(c))
			return type = c;
		for (; inWord(c); c = read())
			sb.append((char) c);
		// The character that ended the run is held, so the next call starts from it, as with "("
		// after "abc(".
		peek = c;
		stringValue = sb.toString();
		// A run such as "-x" or "1.2.3" starts like a number but fails to parse, so it falls
		// through as a word; "12.5" gives -2 with numberValue 12.5.
		if ("0123456789.+-".indexOf(stringValue.charAt(0)) >= 0 || stringValue.equals("NaN") || stringValue.equals("Infinity")) {
			try {
				numberValue = Float.parseFloat(stringValue);
				return type = -2;
			} catch (NumberFormatException e) {
			}
		}
		return type = -3;
	}

	/**
	 * The next nextToken gives the same token again. At the end of the input it throws, so that a
	 * list reader cannot wait there for its closing bracket forever.
	 */
	void pushBack() {
		if (type == -1)
			throw new UncheckedIOException(new EOFException("unexpected end of model"));
		pushedBack = true;
	}
}
