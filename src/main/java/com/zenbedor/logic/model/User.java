package com.zenbedor.logic.model;

public class User implements Model
{
	//id
	public int userid = 0;
	//昵称
	public String user_name;
	//性别
	public String sex;
	//头像id
	public String user_icon;
	//大学id
	public int ccode = 0;
	//学院id
	public int ucode = 0;
	//电话
	public String phone;
	//邮箱
	public String email;
	//qrcode
	public String qr_url;
	//qq
	public String qq_token;
	//微信token
	public String weixin_token;
	//微博token
	public String weibo_token;
	@Override
	public String getId()
	{
		// The id is userid as text; with the default 0 it is "0" until userid is set.
		return userid+"";
	}

}
