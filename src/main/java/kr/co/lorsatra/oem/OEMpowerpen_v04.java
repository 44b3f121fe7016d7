/*
 * Supplies one fixed set of twelve values through the OEM_00 getters, and each getter returns a
 * private static final constant unchanged. Because every value is static and final, all instances
 * report the same data, and no call depends on another having run first.
 */
package kr.co.lorsatra.oem;

import kr.co.lorsatra.powerpen.v99.R;

public class OEMpowerpen_v04 implements OEM_00 {
	
	/**
	 * Two-digit code that lines up with the class suffix and with the number in the logo drawable
	 * name.
	 */
	private static final String strOemInfo01 = "04";
	private static final String strOemInfo02 = "HandWriter";
	private static final String strOemInfo03 = "Vendor D Inc.";
	private static final String strOemInfo04 = "HandWriter";
	/**
	 * Equals strOemInfo04 with a leading slash added.
	 */
	private static final String strOemInfo05 = "/HandWriter";
	private static final String strOemInfo06 = "http://www.vendor-d.example";
	/**
	 * Entries 07 and 08 are empty strings, so their getters return a non-null value of length
	 * zero.
	 */
	private static final String strOemInfo07 = "";
	private static final String strOemInfo08 = "";
	private static final String strOemInfo09 = "http://vendor-d.app.maker.example";
	/**
	 * Lower-case form of strOemInfo04.
	 */
	private static final String strOemInfo10 = "handwriter";
	/**
	 * Int drawable id from the generated R class.
	 */
	private static final int strOemInfo11 = R.drawable.config_logo_04;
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

	@Override
	public int getOemInfo11() {
		return strOemInfo11;
	}

	@Override
	public String getOemInfo12() {
		return strOemInfo12;
	}
	
}
