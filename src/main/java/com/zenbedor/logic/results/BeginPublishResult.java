/*
 * Result subclass carrying one string, file_index, null until set, with a getter and setter.
 */
package com.zenbedor.logic.results;

/**
 * 提交发布
 */
public class BeginPublishResult extends Result {

	public String file_index;

	public String getFile_index() {
		return file_index;
	}

	public void setFile_index(String file_index) {
		this.file_index = file_index;
	}

}
