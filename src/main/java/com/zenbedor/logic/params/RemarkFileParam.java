/*
 * Names one file by file_index and file_id and attaches a remark to it.
 */
package com.zenbedor.logic.params;

public class RemarkFileParam extends Param {
	public String file_index;
	public int file_id; // 主键
	public String remark; // 备注信息长度 100
}
