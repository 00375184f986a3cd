/*
 * Carries one subscribeId, set and read through accessors, plus the inherited token.
 */
package com.zenbedor.logic.params;

//获取订阅信息
public class GetSubscribeInfoParam extends Param {
	public int subscribeId;

	public void setSubscribeId(int id) {
		subscribeId = id;
	}

	public int getSubscribeId() {
		return subscribeId;
	}
}
