/*
 * Holds a client-side payment outcome as four strings: the order number, the charge data, the
 * pay_result value and an error log. Each field has a plain getter and setter.
 */
package com.zenbedor.logic.params;

public class ClientPayResultParam extends Param {
	
	public String order_no ;// 长度 128
	public String charge ;//  使用 charge 数据。
	public String pay_result; //  	支付结果: success 成功，fail 失败，cancel 取消，invalid 未知或支付插件未安装。
	/**
	 * Free text with no stated format, unlike the fixed set of values listed for pay_result.
	 */
	public String error_log;
	
	public String getOrder_no() {
		return order_no;
	}
	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}
	
	public String getCharge() {
		return charge;
	}
	public void setCharge(String charge) {
		this.charge = charge;
	}
	public String getError_log() {
		return error_log;
	}
	public void setError_log(String error_log) {
		this.error_log = error_log;
	}
	public String getPay_result() {
			return pay_result;
	}
	public void setPay_result(String pay_result) {
		this.pay_result = pay_result;
	}
}
