/*
 * Carries a single imageId beyond the token inherited from Param.
 */
package com.zenbedor.logic.params;

public class GetImageInfoParam extends Param {
	public long imageId;
}
