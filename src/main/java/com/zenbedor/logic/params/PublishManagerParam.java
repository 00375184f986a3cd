/*
 * Pages through a list chosen by requestType, asking for requestNum entries from a zero-based
 * page; every field has a getter and setter.
 */
package com.zenbedor.logic.params;

public class PublishManagerParam extends Param {
	public int requestType;
	public int page; // 获取第几页(从第0页开始)
	public int requestNum;

	public int getRequestNum() {
		return requestNum;
	}

	public void setRequestNum(int requestNum) {
		this.requestNum = requestNum;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPage() {
		return this.page;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public int getRequestType() {
		return this.requestType;
	}
}
