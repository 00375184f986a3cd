package com.zenbedor.logic.model;

public class HomePageInfo implements Model
{

	//用户名称
	public String username;
	//用户头像
	public String userImage;
	//用户所在大学
	public String university;
	//用户所在学院
	public String college;
	//上次更新时间
	public long lastUpdateTime = 0;
	//上次更新用户名称
	public String lastUsername;
	//上次更新的文件名称
	public String lastFileTitle;
	//钱包新消息数量
	public int myWalletNews = 0;
	//订阅新消息数量
	public int mySubscribeNews = 0;
	//用户收益
	public float myAllMoneny = 0;
	//昨日收益
	public float yestodayIncome = 0;

	//支付账号
	public String payAccount;

	//电话
	public String phone;

	//邮箱
	public String email;

	//文件Id
	public int fileId = 0;

	@Override
	public String getId()
	{
		// The id is the email, so it stays null until email is set.
		return email;
	}

}
