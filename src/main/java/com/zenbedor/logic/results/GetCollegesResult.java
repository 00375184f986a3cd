/*
 * Reply holding a university's colleges; the list starts empty and setCollegeList stores the given
 * list itself, not a copy.
 */
package com.zenbedor.logic.results;

import java.util.ArrayList;

import com.zenbedor.logic.model.College;

/**
 * 获取大学的学院
 */
public class GetCollegesResult extends Result {

	public ArrayList<College> collegeList = new ArrayList<College>();

	public ArrayList<College> getCollegeList() {
		return collegeList;
	}

	public void setCollegeList(ArrayList<College> collegeList) {
		this.collegeList = collegeList;
	}

}
