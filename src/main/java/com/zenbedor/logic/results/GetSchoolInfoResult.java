package com.zenbedor.logic.results;

/**
 * 获取学校信息: its icon URL, the university's and the college's names.
 */
public class GetSchoolInfoResult extends Result {
	public String uicon;
	public String uname;
	public String cname;
}
