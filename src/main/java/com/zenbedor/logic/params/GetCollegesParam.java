/*
 * Carries one university_id, read and written through accessors, beyond the inherited token.
 */
package com.zenbedor.logic.params;

public class GetCollegesParam extends Param {
	public int university_id;

	public int getUniversity_id() {
		return university_id;
	}

	public void setUniversity_id(int university_id) {
		this.university_id = university_id;
	}

}
