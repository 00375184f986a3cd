package com.zenbedor.logic.params;

/**
 * 上传一页图片 (file_type 0) 或语音 (file_type 1) of the document file_index.
 */
public class UploadImageParam extends Param {
	public String file_index;
	public String file_path;
	public int sequence;
	public int file_type;
}
