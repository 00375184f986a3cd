package com.zenbedor.logic.params;

/**
 * Both paths start null until they are set.
 */
public class RenameFolderParam extends Param {
	public String before_dir; // before_dir 文件夹修改前所在绝对路径
	public String after_dir; // after_dir 文件夹修改后所在绝对路径
}
