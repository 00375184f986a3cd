/*
 * College record linked to its university by university_id; getId renders college_id as decimal
 * text.
 */
package com.zenbedor.logic.model;

public class College implements Model
{
	public int college_id;
	public String college;
	public int university_id;
	public int total;


	@Override
	public String getId()
	{
		return college_id + "";
	}

}
