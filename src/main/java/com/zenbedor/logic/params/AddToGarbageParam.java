/*
 * Holds a request about files named by index strings, with requestType set to one of the three
 * constants declared here.
 */
package com.zenbedor.logic.params;

import java.util.ArrayList;

public class AddToGarbageParam extends Param {
	public static final int recover = 0;
	public static final int addToGarbage = 1;
	public static final int deleteThoroughly = 2;
	
	public int requestType;
	public void setRequestType(int requestType){
		this.requestType = requestType;
	}
	public int getRequestType(){
		return this.requestType;
	}
	
	/**
	 * Starts as an empty list, so indexes can be added without calling setFileIndex.
	 */
	public ArrayList<String> fileIndex = new ArrayList<String>();
	public void setFileIndex(ArrayList<String> fileIndex){
		this.fileIndex = fileIndex;
	}
	public ArrayList<String> getFileIndex(){
		return this.fileIndex;
	}
}
