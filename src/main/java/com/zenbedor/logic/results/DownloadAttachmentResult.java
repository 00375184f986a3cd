/*
 * Result subclass adding a public filePath string that stays null until assigned.
 */
package com.zenbedor.logic.results;

public class DownloadAttachmentResult extends Result{
	
	public String filePath;

}
