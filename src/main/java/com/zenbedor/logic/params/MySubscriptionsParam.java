package com.zenbedor.logic.params;

/**
 * The accessors are named user_id but they read and write the userId field.
 */
public class MySubscriptionsParam extends Param {
	public int page; // 为0请求最新的
	public long userId;
	
	public void setPage(int page){
		this.page = page;
	}
	
	public void setUser_id(long user_id){
		this.userId = user_id;
	}
	
	public int getPage(){
		return this.page;
	}
	
	public long getUser_id(){
		return this.userId;
	}
}
