/*
 * Carries the two codes ccode and ucode, each with a getter and setter, beyond the token.
 */
package com.zenbedor.logic.params;

public class GetSchoolInfoParam extends Param {
	public int ccode;
	public int ucode;

	public int getCcode() {
		return ccode;
	}

	public void setCcode(int ccode) {
		this.ccode = ccode;
	}

	public int getUcode() {
		return ucode;
	}

	public void setUcode(int ucode) {
		this.ucode = ucode;
	}
	
	
}
