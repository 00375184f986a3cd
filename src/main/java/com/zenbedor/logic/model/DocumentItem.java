package com.zenbedor.logic.model;

import java.io.Serializable;

/**
 * Here price, good_count and yaohe_length are floats and good_comment_rate is an int, the reverse
 * of DocumentInfo.
 */
public class DocumentItem implements Serializable, Model
{

	/**
	 * Keep this fixed, or earlier serialized DocumentItem objects cannot be read back.
	 */
	private static final long serialVersionUID = 6095411975358296849L;

	//文件地址
	public String download_addr;

	//谁的资料
	public String user_action_str;

	//尧禾的文件长度
	public float yaohe_length = 0;

	//尧禾的文件地址
	public String yaohe_url;

	//文件备注信息
	public String file_info;

	//文件简介
	public String user_description;

	//评论数量
	public int comment_count = 0;

	//点赞数
	public float good_count = 0;

	//评分
	public int good_comment_rate = 0;

	//qrcode
	public String qrcode_str;

	//价格
	public float price = 0;

	//文件id
	public int file_id = 0;

	//浏览次数
	public int file_views = 0;

	//下载次数
	public int file_downs = 0;

	//预约到店价格
	public float today_price = 0;

	//购买数量
	public int buy_count = 0;

	//创建时间
	public int file_time = 0;

	//文件名称
	public String file_name;

	//File Key
	public String file_key;

	//用户名称
	public String uname;

	//用户学校名称
	public String cname;

	//用户学校id
	public int ccode = 0;

	//用户昵称
	public String user_name;

	//用户头像
	public String user_icon;

	//用户头像ID
	public String uicon;

	//用户id
	public int ucode = 0;

	//缩率图
	public String thumbnail;

	//web地址
	public String web_url;

	public String file_real_name;

	//文件的后缀
	public String file_extension;

	@Override
	public String getId()
	{
		// Same key as DocumentInfo, so both identify a document by file_key.
		return file_key;
	}

}
