/*
 * Request carrying the chosen college code ccode and university code ucode.
 */
package com.zenbedor.logic.params;

/**
 * 保存用户选择的学校和学院.
 */
public class SelectedSchoolCollegeParam extends Param {
	public int ccode;
	public int ucode;
}
