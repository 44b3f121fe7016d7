/*
 * Checks that TFSerial turns down malformed serials in both formats, and that a rejected serial's
 * SerialInfo answers -1 to every licence time query.
 */
package com.lordedor.office.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class TFSerialTest {
	@Test
	public void rejectsSerialsThatBreakARule() {
		// four groups; 30 characters; a key part that is no number; checksums that don't match
		String[] serials = {"AB2CD-EF3GH-IJ4KL-MN5OP", "AB2CD-EF3GH-IJ4KL-MN5OP-QR6ST7", "ABCDE-FGHIJ-KLMNO-PQRST-UVWXY", "00000-00000-00000-00000-00000"};
		// Each serial is the assertion message, so a failure names the one that was accepted.
		for (String serial : serials) {
			assertFalse(serial, TFSerial.validate(serial).isValid());
		}
		// old format: no "NC" key header; the header with checksums that don't match
		assertFalse(TFSerial.validateOldVersion("00000-00000-00000-00000-00000").isValid());
		assertFalse(TFSerial.validateOldVersion("00000-N0000-0000C-00000-00000").isValid());
	}

	@Test
	public void invalidSerialGivesNoLicenceTime() {
		// The same -1 comes back whether the query is by expiry date, by duration or for the
		// stored values.
		SerialInfo info = TFSerial.validate("00000-00000-00000-00000-00000");
		assertEquals(-1, info.checkExpireDate(0));
		assertEquals(-1, info.checkExpireDuration("20240101", 30));
		assertEquals(-1, info.getDurationDays());
		assertEquals(-1, info.getExpireDate());
	}
}
