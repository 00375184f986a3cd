/*
 * Result subclass carrying a URL string, a version string, a float size, an update flag and tip
 * text as public fields with accessors. Until set, the strings are null, large_of_apk is 0.0 and
 * isupdate is false.
 */
package com.zenbedor.logic.results;

/**
 * 检查更新
 *
 */
public class UpdateApkResult extends Result {
	
	 public String apk_url;    //apk下载地址
	 public String current_version; //当前apk版本信息
	 public float large_of_apk;    //当前apk大小
	 public boolean isupdate;     //是否更新
	 public String updatetips;
	 
	 
	public String getCurrent_version() {
		return current_version;
	}




	public void setCurrent_version(String current_version) {
		this.current_version = current_version;
	}




	public float getLarge_of_apk() {
		return large_of_apk;
	}




	public void setLarge_of_apk(float large_of_apk) {
		this.large_of_apk = large_of_apk;
	}




	/**
	 * The boolean getter is named getIsupdate rather than isIsupdate.
	 */
	public boolean getIsupdate() {
		return isupdate;
	}




	public void setIsupdate(boolean isupdate) {
		this.isupdate = isupdate;
	}




	public String getUpdatetips() {
		return updatetips;
	}




	public void setUpdatetips(String updatetips) {
		this.updatetips = updatetips;
	}




	public String getApk_url() {
		return apk_url;
	}




	public void setApk_url(String apk_url) {
		this.apk_url = apk_url;
	}

}
