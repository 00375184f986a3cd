/*
 * Result subclass adding one public filePath string, null until assigned, with no accessors.
 */
package com.zenbedor.logic.results;

public class DownLoadFileToSDCardResult extends Result{
	public String filePath;
}
