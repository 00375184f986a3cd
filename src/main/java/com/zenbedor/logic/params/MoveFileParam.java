package com.zenbedor.logic.params;

public class MoveFileParam extends Param {
	/**
	 * Identifies the file by index and primary key, together with both paths.
	 */
	public String file_index;
	// 主键
	public int file_id;
	//before_dir 格式为:0/虚拟盘/理论物理/小D.gif
	public String before_dir;
	//after_dir 格式为:0/虚拟盘/计算机科学/大D.gif
	public String after_dir;
}
