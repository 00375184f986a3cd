/*
 * Holds phone, email and password, plus the is_test and is_reset_phone flags.
 */
package com.zenbedor.logic.params;

public class RegisterParam extends Param {
	public String phone;
	public String email;
	public String password;
	public boolean is_test;
	public boolean is_reset_phone; // 为false则进行注册，否则修改账户的绑定手机号
}
