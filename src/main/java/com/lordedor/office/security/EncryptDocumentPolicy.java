/*
 * Keeps, per file path, a count of failed opens and a block end time, both in maps guarded by the
 * object's lock. Callers ask requestOpen before each attempt and report the outcome with
 * reportOpenResult.
 */
package com.lordedor.office.security;

import java.util.HashMap;

/**
 * Password lockout: after MAX_FAIL_COUNT failed opens of one file in a row, that file may not be
 * opened again until BLOCK_TIME_MILLIS have passed. A successful open clears its count.
 */
public class EncryptDocumentPolicy {
	public static final int MAX_FAIL_COUNT = 5;
	public static final long BLOCK_TIME_MILLIS = 30 * 1000L;

	private HashMap<String, Integer> mFailCount = new HashMap<String, Integer>();
	private HashMap<String, Long> mBlockedUntil = new HashMap<String, Long>();

	/**
	 * False while the file is blocked.
	 */
	public synchronized boolean requestOpen(String filePath, long nowMillis) {
		Long until = mBlockedUntil.get(filePath);
		if (until != null) {
			if (nowMillis < until) {
				return false;
			}
			// An expired block is dropped together with the count, so the file gets a fresh run of
			// MAX_FAIL_COUNT tries.
			mBlockedUntil.remove(filePath);
			mFailCount.remove(filePath);
		}
		return true;
	}

	/**
	 * False when this failure starts a block.
	 */
	public synchronized boolean reportOpenResult(String filePath, boolean opened) {
		if (opened) {
			mFailCount.remove(filePath);
			return true;
		}
		Integer count = mFailCount.get(filePath);
		// Example: the fifth failure in a row makes count 5, which sets the block and returns
		// false.
		count = (count == null) ? 1 : count + 1;
		mFailCount.put(filePath, count);
		if (count >= MAX_FAIL_COUNT) {
			mBlockedUntil.put(filePath, System.currentTimeMillis() + BLOCK_TIME_MILLIS);
			return false;
		}
		return true;
	}

	@Override
	public synchronized void finalize() {
		mFailCount.clear();
		mBlockedUntil.clear();
	}
}
