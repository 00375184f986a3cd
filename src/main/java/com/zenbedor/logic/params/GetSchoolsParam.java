/*
 * Carries a single provinceId beyond the token inherited from Param.
 */
package com.zenbedor.logic.params;

public class GetSchoolsParam extends Param {
	public long provinceId;
}
