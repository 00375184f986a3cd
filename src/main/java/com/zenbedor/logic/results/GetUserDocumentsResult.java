/*
 * Result subclass holding a DocumentInfo list that starts empty and is swapped, not copied, by
 * setDocuments.
 */
package com.zenbedor.logic.results;

import com.zenbedor.logic.model.DocumentInfo;

import java.util.ArrayList;

public class GetUserDocumentsResult extends Result {

	public ArrayList<DocumentInfo> documents = new ArrayList<DocumentInfo>();

	public void setDocuments(ArrayList<DocumentInfo> documents) {
		this.documents = documents;
	}

	public ArrayList<DocumentInfo> getDocuments() {
		return documents;
	}

}
