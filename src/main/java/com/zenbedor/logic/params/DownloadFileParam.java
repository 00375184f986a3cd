/*
 * Carries one file_index string, with a getter and setter, beyond the inherited token.
 */
package com.zenbedor.logic.params;

public class DownloadFileParam extends Param {
	public String file_index;

	public String getFile_index() {
		return file_index;
	}

	public void setFile_index(String file_index) {
		this.file_index = file_index;
	}
}
