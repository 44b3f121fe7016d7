/*
 * Moves a byte forward (encode) or back (decode) by level positions in the key's characters,
 * wrapping around; bytes absent from the key pass through unchanged, so the two directions undo
 * each other.
 */
package com.lordedor.office.license;

class CodeCycle {
	String key;

	CodeCycle(String key) {
		this.key = key;
	}

	byte encode(byte b) {
		return encode(b, 1);
	}

	byte encode(byte b, int level) {
		if (has(b)) {
			int index = key.indexOf(b) + level;
			b = (byte) key.charAt(index % key.length());
		}
		return b;
	}

	byte decode(byte b) {
		return decode(b, 1);
	}

	byte decode(byte b, int level) {
		if (has(b)) {
			int index = key.indexOf(b) - (level %  key.length()) + key.length();
			b = (byte) key.charAt(index %  key.length());
		}
		return b;
	}

	boolean has(byte b) {
		return key.indexOf(b) > -1;
	}
}
