package com.fendabex.helloxz.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class Text {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * The date of ms (milliseconds) as year-month-day, e.g. 2015-03-08.
	 */
	public static String getYMD(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	/**
	 * True for null, "" and text of blanks only.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * s without its leading and trailing blanks.
	 */
	public static String noBlank(String s) {
		return s.trim();
	}

	public static String noNull(String s) {
		return s == null ? "" : s;
	}
}
