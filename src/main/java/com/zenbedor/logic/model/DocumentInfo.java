/*
 * Carries one document's details for display and purchase: download and web addresses, prices,
 * counts, uploader profile, image URL lists and user comments. It is Serializable, so an instance
 * and its lists can be written out whole. As a Model, its identity is file_key.
 */
package com.zenbedor.logic.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DocumentInfo implements Serializable, Model
{
	/**
	 * Fixed stream version; changing it makes previously serialized instances fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = -6201365376162679452L;

	public String file_key;
	public int userid = 0;
	public String download_addr;
	public String file_name;
	public int file_time = 0;
	public int price = 0;
	public boolean is_pay;
	public String qrcode_str;
	public int ucode = 0;

	public String web_url;

	/**
	 * Held as text here, while each Comment refers to its file by an int file_id.
	 */
	public String file_id;

	//操作
	public String user_action_str;

	//尧禾长度
	public int yaohe_length = 0;

	//尧禾地址
	public String yaohe_url;

	public int is_only_platform = 0;
	//备注
	public String file_info;

	//真实名称
	public String file_real_name;

	//评分
	public float good_comment_rate = 0;

	//下载数量
	public int file_downs = 0;

	//缩略图的url
	public String thumbnail;

	//支付类型
	public int pay_type = 0;

	//预约微件优惠价格
	public int buffet_price = 0;

	//预约自动打印价格
	public int get_price = 0;

	//快递价格
	public int express_price = 0;

	//点赞数量
	public int good_count = 0;

	//文件扩展名
	public String file_extension;

	//文件出现的学校
	public int ccode = 0;

	//文件出现的学校名称
	public String cname;

	//浏览次数
	public int file_views = 0;

	//评论的数量
	public int comment_count = 0;

	//上传的用户的用户名
	public String user_name;

	//上传的用户的简介
	public String user_description;

	//上传的用户的头像
	public String user_icon;

	public String user_icon_url;

	public String uicon;

	public String uname;

	public int today_price = 0;

	/**
	 * 浏览所有图片url地址集合
	 */
	public ArrayList<String> viewImageUrlList = new ArrayList<String>();

	/**
	 * 缩略图url地址集合
	 */
	public ArrayList<String> thumbnailImageUrlList = new ArrayList<String>();

	/**
	 * 用户评论
	 */
	public ArrayList<Comment> comment_list = new ArrayList<Comment>();
	
	@Override
	public String getId()
	{
		// Identity comes from file_key, not file_id, and is null until file_key is set.
		return file_key;
	}

}
