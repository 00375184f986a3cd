/*
 * Pairs a folder name field, floder, with the directory that holds it.
 */
package com.zenbedor.logic.params;

public class CreateFolderParam extends Param {
	public String floder;
	public String dir; // 文件夹放置路径
}
