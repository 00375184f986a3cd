/*
 * Result subclass bundling a CloudBag list and a string array. FileInfo starts as an empty list
 * but folderInfo is null until set, and both setters keep the passed reference rather than a copy.
 */
package com.zenbedor.logic.results;

import com.zenbedor.logic.model.CloudBag;

import java.util.ArrayList;

public class GetCloudBagInfoResult extends Result {

	public ArrayList<CloudBag> FileInfo = new ArrayList<CloudBag>();
	public String[] folderInfo;

	public ArrayList<CloudBag> getFileInfo() {
		return FileInfo;
	}

	public void setFileInfo(ArrayList<CloudBag> fileInfo) {
		FileInfo = fileInfo;
	}

	public String[] getFolderInfo() {
		return folderInfo;
	}

	public void setFolderInfo(String[] folderInfo) {
		this.folderInfo = folderInfo;
	}

}
