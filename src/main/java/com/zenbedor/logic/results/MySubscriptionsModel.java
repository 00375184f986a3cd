/*
 * Plain model, not a Result subclass, pairing a DocumentInfo, a User and the isPermitPush flag,
 * which defaults to false.
 */
package com.zenbedor.logic.results;

import com.zenbedor.logic.model.DocumentInfo;
import com.zenbedor.logic.model.User;

/**
 * 我的订阅返回model
 */
public class MySubscriptionsModel {
	/**
	 * 最新文档
	 */
	public DocumentInfo lastDocument;
	public User user;
	public boolean isPermitPush;
}
