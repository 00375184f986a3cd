/*
 * University entry whose getId turns university_id into text, so 7 becomes "7".
 */
package com.zenbedor.logic.model;

public class University implements Model
{
	public int university_id;
	public String name;
	public int sicon_id;

	@Override
	public String getId()
	{
		return university_id + "";
	}

}
