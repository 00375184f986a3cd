package com.zenbedor.logic.results;

/**
 * 用户支付完成，向服务器发起支付结果的确认
 */
public class ClientPayResultResult extends Result {

}
