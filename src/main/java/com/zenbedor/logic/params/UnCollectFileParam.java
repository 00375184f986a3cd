/*
 * Names one file by both its file_index and its file_id.
 */
package com.zenbedor.logic.params;

public class UnCollectFileParam extends Param {
	public String file_index; 
	public int file_id; // 主键
}
