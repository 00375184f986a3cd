/*
 * Result subclass with seven public fields, two ints, two booleans and three strings, each with a
 * plain getter and setter. Until set, pushSetting and isSubscribe read 0, the booleans read false
 * and the strings stay null.
 */
package com.zenbedor.logic.results;

public class GetSubscribeInfoResult extends Result {
	/** * 获取用户相关信息 */

	public int pushSetting;

	public int isSubscribe;

	public String userName;

	public boolean isVUser;

	public boolean isPlatformIdenty;

	public String userIntro;

	public String userImage;

	public int getPushSetting() {
		return pushSetting;
	}

	public void setPushSetting(int pushSetting) {
		this.pushSetting = pushSetting;
	}

	public int getIsSubscribe() {
		return isSubscribe;
	}

	public void setIsSubscribe(int isSubscribe) {
		this.isSubscribe = isSubscribe;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * The getter reuses the field name isVUser while the setter is setVUser, so both address the
	 * same field.
	 */
	public boolean isVUser() {
		return isVUser;
	}

	public void setVUser(boolean isVUser) {
		this.isVUser = isVUser;
	}

	public boolean isPlatformIdenty() {
		return isPlatformIdenty;
	}

	public void setPlatformIdenty(boolean isPlatformIdenty) {
		this.isPlatformIdenty = isPlatformIdenty;
	}

	public String getUserIntro() {
		return userIntro;
	}

	public void setUserIntro(String userIntro) {
		this.userIntro = userIntro;
	}

	public String getUserImage() {
		return userImage;
	}

	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}

}
