package com.zenbedor.logic.params;

/**
 * 微信登录 (weixin_token with the account's name, icon and gender) or 手机号登录 (phone and password).
 */
public class LoginParam extends Param {
	public String weixin_token;
	public String userIcon;
	public String userName;
	public String userGender;
	public String phone;
	public String password;
}
