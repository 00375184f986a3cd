/*
 * Result subclass carrying one log entry made of one string and three int fields. Each int reads 0
 * and client_ip reads null until set; the setters only assign, and the public fields can also be
 * written directly.
 */
package com.zenbedor.logic.results;

/**
 * 查询文件操作历史
 */
public class GetRecordUserLogResult extends Result {

	public String client_ip; // 操作IP地址
	public int file_id; // 文件id
	public int time; // 操作时间
	public int operate; // 操作行为

	public void setClient_ip(String client_ip) {
		this.client_ip = client_ip;
	}

	public void setFile_id(int file_id) {
		this.file_id = file_id;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setOperate(int operate) {
		this.operate = operate;
	}

	public String getClient_ip() {
		return client_ip;
	}

	public int getOperate() {
		return operate;
	}

	public int getTime() {
		return time;
	}

	public int getFile_id() {
		return file_id;
	}

}
