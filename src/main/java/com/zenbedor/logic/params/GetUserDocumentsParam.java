package com.zenbedor.logic.params;

/**
 * 获取某个用户发布的文件, page starting at 1.
 */
public class GetUserDocumentsParam extends Param {
	public int documentUserId;
	public int page;
}
