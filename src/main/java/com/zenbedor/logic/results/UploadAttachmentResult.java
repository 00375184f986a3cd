/*
 * Result subclass adding a public long attachmentId that reads 0 until assigned.
 */
package com.zenbedor.logic.results;

public class UploadAttachmentResult extends Result{
	
	public long attachmentId;
	
}
