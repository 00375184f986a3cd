/*
 * Carries a single userId beyond the token inherited from Param.
 */
package com.zenbedor.logic.params;

public class PermitPushParam extends Param {
	public long userId;
}
