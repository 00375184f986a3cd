/*
 * Lists URLs to fetch into one folder, and holds a FileDownloadUtil.DownloadHandler to pass along
 * with them.
 */
package com.zenbedor.logic.params;

import com.fendabex.helloxz.utils.FileDownloadUtil;

import java.util.ArrayList;

public class DownLoadFileToSDCardParam extends Param {
	public ArrayList<String> urls = new ArrayList<String>();
	public String folder; // 文件夹路径
	
	public FileDownloadUtil.DownloadHandler handler;
}
