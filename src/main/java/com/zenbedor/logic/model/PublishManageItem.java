package com.zenbedor.logic.model;

/**
 * Not a Model, so it has no getId, unlike most classes here.
 */
public class PublishManageItem {

	//yaohe
	public String yaoheUrl;
	//yaohe length
	public int yaoheLength = 0;
	//price
	public int price = 0;
	//file name
	public String fileName;
	//file index
	public String fileIndex;
	//file_type
	public String fileType;
	//file_id
	public int fileId = 0;

}
