/*
 * Result subclass holding a Subscription list that starts empty; setSubscriptionList stores the
 * given reference rather than a copy.
 */
package com.zenbedor.logic.results;

import com.zenbedor.logic.model.Subscription;

import java.util.ArrayList;

public class MySubscriptionsResult extends Result {
	/**
	 * 获取我的订阅
	 */

	public ArrayList<Subscription> subscriptionList = new ArrayList<Subscription>();

	public void setSubscriptionList(ArrayList<Subscription> subscriptionList) {
		this.subscriptionList = subscriptionList;
	}

	public ArrayList<Subscription> getSubscriptionList() {
		return subscriptionList;
	}

}
