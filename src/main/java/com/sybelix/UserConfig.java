/*
 * Holds the signed-in user's state and search selections in static fields shared across the app.
 * setUserConfig stores the user, copies ucode and ccode from it and keeps the token.
 * getUserShareUrl builds on DefList.UserShareUrl, which DefList.SetUrl fills in; sendHttp calls
 * SetUrl on its first request.
 */
package com.sybelix;

import com.zenbedor.logic.model.User;

public class UserConfig {
	public static String schoolName;
	public static String collegeName;
	public static int ucode;
	public static int ccode;
	public static String xztoken;

	public static String searchSchoolName;
	public static String searchCollegeName;
	public static int search_ucode;
	public static int search_ccode;

	public static User mine = new User();
	public static String userQRcode;
    public static String url_university_picture;

	public static double latitude = 0.0;
	public static double longitude = 0.0;

	public static void setUserConfig(User user, String token) {
		mine = user;
		ucode = user.ucode;
		ccode = user.ccode;
		xztoken = token;
	}

	/**
	 * Appends the id to the share prefix and caches the result in userQRcode; for example, userId
	 * 42 gives UserShareUrl + "42".
	 */
	public static String getUserShareUrl(int userId) {
		userQRcode = DefList.UserShareUrl + userId;
		return userQRcode;
	}
}
