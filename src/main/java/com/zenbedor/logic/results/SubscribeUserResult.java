package com.zenbedor.logic.results;

/**
 * 订阅用户
 */
public class SubscribeUserResult extends Result {

}
