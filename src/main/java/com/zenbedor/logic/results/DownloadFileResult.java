/*
 * Result subclass holding one string, download_addr, null until set, usable as a public field or
 * through its getter and setter.
 */
package com.zenbedor.logic.results;

/**
 * 获取文件下载地址
 */
public class DownloadFileResult extends Result {

	public String download_addr;

	public String getDownload_addr() {
		return download_addr;
	}

	public void setDownload_addr(String download_addr) {
		this.download_addr = download_addr;
	}

}
