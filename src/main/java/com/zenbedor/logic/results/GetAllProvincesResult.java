/*
 * Reply holding the province list; it starts empty, so callers see no null unless setProvinceList
 * is passed null.
 */
package com.zenbedor.logic.results;

import java.util.ArrayList;

import com.zenbedor.logic.model.Province;

/**
 * 获取所有省份
 */
public class GetAllProvincesResult extends Result {

	public ArrayList<Province> provinceList = new ArrayList<Province>();

	public ArrayList<Province> getProvinceList() {
		return provinceList;
	}

	public void setProvinceList(ArrayList<Province> provinceList) {
		this.provinceList = provinceList;
	}

}
