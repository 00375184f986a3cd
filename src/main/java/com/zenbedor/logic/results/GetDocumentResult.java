/*
 * Result subclass wrapping one DocumentInfo, null until set, readable as a public field or through
 * its accessors.
 */
package com.zenbedor.logic.results;

import com.zenbedor.logic.model.DocumentInfo;

public class GetDocumentResult extends Result {

	public DocumentInfo document;

	public DocumentInfo getDocument() {
		return document;
	}

	public void setDocument(DocumentInfo document) {
		this.document = document;
	}

}
