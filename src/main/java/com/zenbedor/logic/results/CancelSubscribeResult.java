package com.zenbedor.logic.results;

/**
 * （取消订阅）删除订阅文档
 */
public class CancelSubscribeResult extends Result {

}
