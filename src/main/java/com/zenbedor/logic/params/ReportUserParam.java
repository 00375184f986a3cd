/*
 * Pairs the userId being reported with a reportId type; each is set and read through accessors.
 */
package com.zenbedor.logic.params;

public class ReportUserParam extends Param {
	public long userId;
	public long reportId; // 举报类型id
	
	public void setReportId(long id){
		reportId = id;
	}
	
	public void setUserId(long id){
		userId = id;
	}
	
	public long getUserId(){
		return userId;
	}
	
	public long getReportId(){
		return reportId;
	}
}
