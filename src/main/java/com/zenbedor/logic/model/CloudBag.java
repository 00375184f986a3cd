/*
 * Holds one saved file's folder, names, index, remark and collect time as public fields; getId
 * returns null here.
 */
package com.zenbedor.logic.model;

public class CloudBag implements Model{
	public String folder;
	public String remark;
	public String file_index;
	public String file_name;
	public String file_extension;
	public int collect_time;
	public String dir;
	public int file_id;
	public int sign;
	@Override
	public String getId() {
		return null;
	}
	
	

}
