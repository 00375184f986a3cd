package com.zenbedor.logic.results;

/**
 * 发送文件到邮箱
 */
public class SendMailResult extends Result {

}
