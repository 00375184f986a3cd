/*
 * Holds userId, subscribeId and a pushSetting code, each with a plain getter and setter.
 */
package com.zenbedor.logic.params;

public class SubscribeUserParam extends Param {
	public long userId;
	public long subscribeId;
	public long pushSetting; // 0不推送 1位表示发文推送 2位标识发文并允许下载推送
	                          
	/**
	 * Stores the value with no range check, so callers must keep to the values listed in the field
	 * comment.
	 */
	public void setPushSetting(long setting) {
		this.pushSetting = setting;
	}
	
	public void setSubscribeId(long id){
		this.subscribeId = id;
	}
	
	public void setUserId(long userId){
		this.userId = userId;
	}
	
	public long getPushSetting(){
		return this.pushSetting;
	}
	
	public long getSubscribeId(){
		return this.subscribeId;
	}
	
	public long getUserId(){
		return this.userId;
	}
}
