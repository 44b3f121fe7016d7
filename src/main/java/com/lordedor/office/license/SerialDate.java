/*
 * Converts the single-character date codes used in serials to and from their numeric values. The
 * TF methods turn a year, month or day string into one code character, and the get methods turn a
 * code character back into a year or a zero-padded month or day. TFDay also serves as a checksum
 * alphabet for numbers taken modulo 31. The two directions must stay in step: the month cycle
 * starts at August with 'A', and days 27 to 31 use the digits '1' to '5'.
 */
package com.lordedor.office.license;

import java.text.DecimalFormat;

public class SerialDate {
	private static DecimalFormat dayFormat = new DecimalFormat("00");

	/**
	 * Accepts the month with or without a leading zero and returns null for anything outside 1 to
	 * 12; the letters start at August, so January is 'F'.
	 */
	static String TFMonth(String month) {
		month = month.toLowerCase();
		if (month.equals("8") || month.equals("08"))
			return "A";
		if (month.equals("9") || month.equals("09"))
			return "B";
		if (month.equals("10"))
			return "C";
		if (month.equals("11"))
			return "D";
		if (month.equals("12"))
			return "E";
		if (month.equals("1") || month.equals("01"))
			return "F";
		if (month.equals("2") || month.equals("02"))
			return "G";
		if (month.equals("3") || month.equals("03"))
			return "H";
		if (month.equals("4") || month.equals("04"))
			return "I";
		if (month.equals("5") || month.equals("05"))
			return "J";
		if (month.equals("6") || month.equals("06"))
			return "K";
		if (month.equals("7") || month.equals("07"))
			return "L";
		return null;
	}

	/**
	 * Maps 2001..2026 to 'A'..'Z', one letter per year; any other year gives null.
	 */
	static String TFYear(String year) {
		year = year.toLowerCase();
		if(year.equals("2001"))
			return "A";
		if(year.equals("2002"))
			return "B";
		if(year.equals("2003"))
			return "C";
		if(year.equals("2004"))
			return "D";
		if(year.equals("2005"))
			return "E";
		if(year.equals("2006"))
			return "F";
		if(year.equals("2007"))
			return "G";
		if(year.equals("2008"))
			return "H";
		if(year.equals("2009"))
			return "I";
		if(year.equals("2010"))
			return "J";
		if(year.equals("2011"))
			return "K";
		if(year.equals("2012"))
			return "L";
		if(year.equals("2013"))
			return "M";
		if(year.equals("2014"))
			return "N";
		if(year.equals("2015"))
			return "O";
		if(year.equals("2016"))
			return "P";
		if(year.equals("2017"))
			return "Q";
		if(year.equals("2018"))
			return "R";
		if(year.equals("2019"))
			return "S";
		if(year.equals("2020"))
			return "T";
		if(year.equals("2021"))
			return "U";
		if(year.equals("2022"))
			return "V";
		if(year.equals("2023"))
			return "W";
		if(year.equals("2024"))
			return "X";
		if(year.equals("2025"))
			return "Y";
		if(year.equals("2026"))
			return "Z";
		return null;
	}

	/**
	 * Days 1..26 map to letters and 27..31 to '1'..'5'; any other input, including "0", falls
	 * through to "9", so a checksum of 0 mod 31 is written as '9'.
	 */
	static String TFDay(String day) {
		day = day.toLowerCase();
		if (day.equals("1") || day.equals("01"))
			return "A";
		if (day.equals("2") || day.equals("02"))
			return "B";
		if (day.equals("3") || day.equals("03"))
			return "C";
		if (day.equals("4") || day.equals("04"))
			return "D";
		if (day.equals("5") || day.equals("05"))
			return "E";
		if (day.equals("6") || day.equals("06"))
			return "F";
		if (day.equals("7") || day.equals("07"))
			return "G";
		if (day.equals("8") || day.equals("08"))
			return "H";
		if (day.equals("9") || day.equals("09"))
			return "I";
		if (day.equals("10"))
			return "J";
		if (day.equals("11"))
			return "K";
		if (day.equals("12"))
			return "L";
		if (day.equals("13"))
			return "M";
		if (day.equals("14"))
			return "N";
		if (day.equals("15"))
			return "O";
		if (day.equals("16"))
			return "P";
		if (day.equals("17"))
			return "Q";
		if (day.equals("18"))
			return "R";
		if (day.equals("19"))
			return "S";
		if (day.equals("20"))
			return "T";
		if (day.equals("21"))
			return "U";
		if (day.equals("22"))
			return "V";
		if (day.equals("23"))
			return "W";
		if (day.equals("24"))
			return "X";
		if (day.equals("25"))
			return "Y";
		if (day.equals("26"))
			return "Z";
		if (day.equals("27"))
			return "1";
		if (day.equals("28"))
			return "2";
		if (day.equals("29"))
			return "3";
		if (day.equals("30"))
			return "4";
		if (day.equals("31"))
			return "5";
		return "9";
	}

	/**
	 * Reverses TFYear: 'A' gives 2001, 'C' gives 2003.
	 */
	public static String getYear(char y) {
		String year = "" + (2001 + y - 'A');
		return year;
	}

	public static String getMonth(char m) {
		// Adding 20 moves the cycle so that 'A' lands on August: 'A' gives 20 % 12 = 8, 'E' gives
		// 0, which becomes 12, and 'F' gives 1, matching TFMonth.
		int mon = ((m + 20 - 'A') % 12);
		if (mon == 0)
			mon = 12;
		return dayFormat.format(mon);
	}

	public static String getDay(char d) {
		// '1'~'5' 는 27~31일을 뜻한다.
		if (Character.isDigit(d)) {
			// '1' gives 27 and '5' gives 31; letters use d - '@', so 'A' gives 01 and 'Z' gives
			// 26.
			return dayFormat.format((d + 27 - '1'));
		}
		return dayFormat.format((d - '@'));
	}
}
