package com.zenbedor.logic.params;

/**
 * 按省份 (province_id) 或名称 (university) 获取大学.
 */
public class GetUniversitiesParam extends Param {
	public int province_id;
	public String university;
}
