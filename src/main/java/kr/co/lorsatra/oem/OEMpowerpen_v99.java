/*
 * Supplies one fixed set of twelve values through the OEM_00 getters, and each getter returns a
 * private static final constant unchanged. Unlike the numbered variants, entry 02 here differs
 * from entry 04, and entry 10 is not derived from entry 04. No instance state exists, so call
 * order does not matter.
 */
package kr.co.lorsatra.oem;

import kr.co.lorsatra.powerpen.v99.R;

public class OEMpowerpen_v99 implements OEM_00 {
	
	/**
	 * Two-digit code matching the class suffix; the logo drawable is not numbered to match it.
	 */
	private static final String strOemInfo01 = "99";
	private static final String strOemInfo02 = "PowerPen2013";
	private static final String strOemInfo03 = "Maker Inc.";
	private static final String strOemInfo04 = "PowerPen";
	/**
	 * Equals strOemInfo04 with a leading slash added, the same rule the other variants keep.
	 */
	private static final String strOemInfo05 = "/PowerPen";
	private static final String strOemInfo06 = "http://www.maker.example";
	/**
	 * Entries 07 and 08 are empty strings, so callers receive a non-null value.
	 */
	private static final String strOemInfo07 = "";
	private static final String strOemInfo08 = "";
	private static final String strOemInfo09 = "http://main.app.maker.example";
	/**
	 * This value is not the lower-case form of strOemInfo04.
	 */
	private static final String strOemInfo10 = "powerandroid";
	/**
	 * Despite its str prefix, this is an int drawable id. It uses config_logo_lorsatra rather than
	 * a numbered logo.
	 */
	private static final int strOemInfo11 = R.drawable.config_logo_lorsatra;
	private static final String strOemInfo12 = "2016";
	

	@Override
	public String getOemInfo01() {
		return strOemInfo01;
	}

	@Override
	public String getOemInfo02() {
		return strOemInfo02;
	}

	@Override
	public String getOemInfo03() {
		return strOemInfo03;
	}

	@Override
	public String getOemInfo04() {
		return strOemInfo04;
	}

	@Override
	public String getOemInfo05() {
		return strOemInfo05;
	}

	@Override
	public String getOemInfo06() {
		return strOemInfo06;
	}

	@Override
	public String getOemInfo07() {
		return strOemInfo07;
	}

	@Override
	public String getOemInfo08() {
		return strOemInfo08;
	}

	@Override
	public String getOemInfo09() {
		return strOemInfo09;
	}

	@Override
	public String getOemInfo10() {
		return strOemInfo10;
	}

	/**
	 * Returns an int drawable id, not a String, as OEM_00 requires of this one getter.
	 */
	@Override
	public int getOemInfo11() {
		return strOemInfo11;
	}

	@Override
	public String getOemInfo12() {
		return strOemInfo12;
	}

}
