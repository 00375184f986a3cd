/*
 * Identifies a document by file_key, file_id and file_real_name together.
 */
package com.zenbedor.logic.params;

public class GetDocumentParam extends Param{
	public String file_key;
	public int file_id; // 主键
	public String file_real_name;
}
