/*
 * Result subclass holding a DocumentItem list that starts empty, so callers can iterate it before
 * any setter runs; setDocumentItemList swaps the reference.
 */
package com.zenbedor.logic.results;

import com.zenbedor.logic.model.DocumentItem;

import java.util.ArrayList;

/**
 * 根据关键字询问后台服务器后返回值
 */
public class SearchDocumentResult extends Result {

	public ArrayList<DocumentItem> documentItemList = new ArrayList<DocumentItem>();

	public ArrayList<DocumentItem> getDocumentItemList() {
		return documentItemList;
	}

	public void setDocumentItemList(ArrayList<DocumentItem> documentItemList) {
		this.documentItemList = documentItemList;
	}

}
