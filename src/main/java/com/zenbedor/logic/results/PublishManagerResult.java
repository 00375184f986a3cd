/*
 * Result subclass carrying a PublishManageItem list, starting empty, plus an int requestType
 * initialised to 0. Both setters only assign, so the list passed in is shared with the caller.
 */
package com.zenbedor.logic.results;

import com.zenbedor.logic.model.PublishManageItem;

import java.util.ArrayList;

/**
 * 获取投稿管理文档列表
 */
public class PublishManagerResult extends Result {

	public int requestType = 0;

	public ArrayList<PublishManageItem> publishList = new ArrayList<PublishManageItem>();

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public int getRequestType() {
		return requestType;
	}

	public ArrayList<PublishManageItem> getPublishList() {
		return publishList;
	}

	public void setPublishList(ArrayList<PublishManageItem> publishList) {
		this.publishList = publishList;
	}

}
