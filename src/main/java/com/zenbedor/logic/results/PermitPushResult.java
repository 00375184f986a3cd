package com.zenbedor.logic.results;

/**
 * 推送消息到指定用户接口
 */
public class PermitPushResult extends Result {

}
