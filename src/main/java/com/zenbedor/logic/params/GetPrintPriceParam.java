/*
 * Describes a print job for pricing: the file by file_index, single- or double-sided as 0 or 1,
 * and the page count. Each field has a plain getter and setter.
 */
package com.zenbedor.logic.params;

public class GetPrintPriceParam extends Param {
	public String file_index;
	public int duplex; // 是否双面打印 0单面 1双面
	public int total; // 页数

	public String getFile_index() {
		return file_index;
	}

	public void setFile_index(String file_index) {
		this.file_index = file_index;
	}

	public int getDuplex() {
		return duplex;
	}

	public void setDuplex(int duplex) {
		this.duplex = duplex;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
