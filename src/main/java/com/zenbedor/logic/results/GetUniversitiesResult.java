/*
 * Reply holding a list of universities; the public field starts as an empty list, and
 * setUniversityList stores the given list itself rather than a copy.
 */
package com.zenbedor.logic.results;

import java.util.ArrayList;

import com.zenbedor.logic.model.University;

/**
 * 按省份或名称获取大学
 */
public class GetUniversitiesResult extends Result {

	public ArrayList<University> universityList = new ArrayList<University>();

	public ArrayList<University> getUniversityList() {
		return universityList;
	}

	public void setUniversityList(ArrayList<University> universityList) {
		this.universityList = universityList;
	}

}
