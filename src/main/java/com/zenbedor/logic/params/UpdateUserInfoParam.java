package com.zenbedor.logic.params;

/**
 * 修改用户信息; fields left null stay unchanged.
 */
public class UpdateUserInfoParam extends Param {
	public String phone;
	public String email;
	public String password;
	public String username;
	public String alipay;
}
