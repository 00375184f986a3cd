package com.zenbedor.logic.params;

/**
 * 搜索文件: from and limit page the list; order 5 keeps my college, 6 sorts by distance to latitude/longitude.
 */
public class SearchDocumentParam extends Param {
	public int from;
	public int limit;
	public int order;
	public String keyword;
	public int ucode;
	public int ccode;
	public double latitude;
	public double longitude;
}
