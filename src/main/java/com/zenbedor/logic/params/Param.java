/*
 * Base of every request type here; each constructor copies the shared UserConfig.xztoken into the
 * new object.
 */
package com.zenbedor.logic.params;

import android.content.Context;
import android.content.SharedPreferences;

import cn.zenbedor.App;

import com.sybelix.UserConfig;

public class Param {
	public String xztoken;

	public String getXztoken() {
		return xztoken;
	}

	public void setXztoken(String xztoken) {
		this.xztoken = xztoken;
	}
	
	public Param(){
		// 首次使用时从本地配置读取token
		if (UserConfig.xztoken == null) {
			SharedPreferences p = App.context.getSharedPreferences("xzbbm", Context.MODE_PRIVATE);
			// A missing key yields an empty string, not null, so later constructions skip this
			// read; App.context must already be set.
			UserConfig.xztoken = p.getString("xztoken", "");
		}
		this.xztoken = UserConfig.xztoken;
	}
}
