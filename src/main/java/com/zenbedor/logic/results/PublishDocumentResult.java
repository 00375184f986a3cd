package com.zenbedor.logic.results;

/**
 * 向服务器请求生成资料所使用的接口（请在请求之前确定用户已经登陆）
 */
public class PublishDocumentResult extends Result {

}
