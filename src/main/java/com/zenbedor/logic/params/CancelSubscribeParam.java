/*
 * Holds two ids, cancelId and userId, each with a plain getter and setter, plus the token
 * inherited from Param.
 */
package com.zenbedor.logic.params;

public class CancelSubscribeParam extends Param {
	public long cancelId;
	public long userId;

	public long getCancelId() {
		return cancelId;
	}

	public long getUserId() {
		return userId;
	}

	public void setCancelId(long cancelId) {
		this.cancelId = cancelId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
