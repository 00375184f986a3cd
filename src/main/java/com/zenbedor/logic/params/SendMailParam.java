/*
 * Pairs a target email address with the file_index of the document to send; each has a getter and
 * setter.
 */
package com.zenbedor.logic.params;

public class SendMailParam extends Param {
	public String email; // 发送文档至邮箱
	public String file_index;

	public String getFile_index() {
		return file_index;
	}

	public void setFile_index(String file_index) {
		this.file_index = file_index;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
