/*
 * Province entry whose getId turns province_id into decimal text, so 12 becomes "12".
 */
package com.zenbedor.logic.model;

public class Province implements Model
{
	public int province_id;
	public String province;

	@Override
	public String getId()
	{
		return province_id + "";
	}
}
