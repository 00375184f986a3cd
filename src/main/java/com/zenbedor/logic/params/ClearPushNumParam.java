/*
 * Carries one subscribeId, set and read through its accessors, plus the inherited token.
 */
package com.zenbedor.logic.params;

public class ClearPushNumParam extends Param {
	public int subscribeId;

	public void setSubscribeId(int id) {
		subscribeId = id;
	}

	public int getSubscribeId() {
		return subscribeId;
	}
}
