/*
 * decode(s) decodes at level 1; the two-argument form rewrites a copy of the characters and
 * returns a new string, leaving s unchanged.
 */
package com.lordedor.office.license;

/**
 * Serial text decoding: each digit and each upper-case letter is turned back inside its own
 * CodeCycle by the given level; other characters stay as they are.
 */
class TextEncoder {
	private final CodeCycle[] mCycles = {new CodeCycle("0123456789"), new CodeCycle("ABCDEFGHIJKLMNOPQRSTUVWXYZ")};

	String decode(String s) {
		return decode(s, 1);
	}

	String decode(String s, int level) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			for (CodeCycle cycle : mCycles) {
				// Only ASCII characters are tested, so the byte cast can't fold a wider character
				// onto a digit or letter; the break keeps a character from passing through a
				// second cycle.
				if (chars[i] < 128 && cycle.has((byte) chars[i])) {
					chars[i] = (char) cycle.decode((byte) chars[i], level);
					break;
				}
			}
		}
		return new String(chars);
	}
}
