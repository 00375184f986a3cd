package com.zenbedor.logic.model;

/**
 * Not a Model, so it has no getId; file_id is an int.
 */
public class TimeMachineItem
{

	//文件名称
	public String file_name;
	//文件id
	public int file_id = 0;
	//文件真实名称
	public String file_real_name;
	//时间
	public int log_time = 0;
	//文件后缀
	public String file_extension;
	//地址
	public String address;
	//状态
	public String state;

}
