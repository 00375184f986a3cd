package com.zenbedor.logic.model;

/**
 * Neither a Model nor Serializable, so it has no getId.
 */
public class Subscription
{

	//用户id
	public int userId = 0;
	//用户名称
	public String userName;
	//用户头像
	public String userImage;
	//用户简介
	public String userIntro;
	//订阅号是否为认证用户
	public boolean isVUser = false;
	//是否是平台认证
	public boolean isPlatformIdenty = false;
	//是否订阅
	public int isSubscribe = 0;
	//是否推送
	public int isPush = 0;
	//更新时间
	public long lastUpdateTime = 0;
	//文件名称
	public String fileName;
	//消息数量
	public int newsNum = 0;
}
