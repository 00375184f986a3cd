/*
 * Result subclass holding a Province array that is null until set, readable directly or through
 * its accessors.
 */
package com.zenbedor.logic.results;

import com.zenbedor.logic.model.Province;

public class GetProvincesResult extends Result {
	
	public Province[] provinces;
	
	

	public Province[] getProvinces() {
		return provinces;
	}
	public void setProvinces(Province[] provinces) {
		this.provinces = provinces;
	}
	
}
