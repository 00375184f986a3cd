package com.zenbedor.logic.params;

/**
 * Asks for the subscriptions of userId, one page at a time.
 */
public class MySubscriptionsParam extends Param {
	public int page; // 为0请求最新的
	public long userId;
	
	public void setPage(int page){
		this.page = page;
	}
	
	public void setUserId(long userId){
		this.userId = userId;
	}
	
	public int getPage(){
		return this.page;
	}
	
	public long getUserId(){
		return this.userId;
	}
}
