/*
 * Hashes text with MD5; any failure is rethrown unchecked.
 */
package com.fendabex.helloxz.utils;

import java.security.MessageDigest;

public class StringUtil {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of s.
	 */
	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("utf-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte, masked to 0..255, becomes two hex digits (0x0f gives "0f"), so the
				// result always has 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
