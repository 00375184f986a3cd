/*
 * Carries the client versionCode as a String, read and written through accessors.
 */
package com.zenbedor.logic.params;

public class UpdateApkParam extends Param {
	// 客户端为11002这种类型的整数
	public String versionCode;

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
}
