package com.zenbedor.logic.model;

import java.io.Serializable;

/**
 * Serializable so that DocumentInfo, which holds a list of these, can be serialized.
 */
public class Comment implements Serializable
{
	private static final long serialVersionUID = 1L;
	//评论id
	public int id = 0;
	//评论者id
	public int comment_user_id = 0;
	//评论者名称
	public String comment_user_name;
	//评论者头像
	public String comment_user_icon;
	//被回复用户id
	public int reply_id = 0;
	//评论时间
	public int time = 0;
	//评论内容
	public String content;
	//评论类型
	public int type;
	//好评率
	public float good_comment_rate = 0;
	//文件id
	public int file_id;
}
