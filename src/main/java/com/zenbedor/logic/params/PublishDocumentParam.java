/*
 * Gathers what is needed to publish a document: the file index, price, title and description,
 * tags, page counts, the sale and push flags, and location data made of city and school codes, a
 * distance and coordinates. Every field has a getter and setter that store or return it unchanged,
 * with no checks. The yaohe-specific fields need fixed values for other types, and the caller must
 * supply them, because nothing here fills them in.
 */
package com.zenbedor.logic.params;

public class PublishDocumentParam extends Param {
	public String file_index; 
	
	public int price; // 单位为分
	public String file_title;
	public String file_des;

	public int free_view_page; // 免费查阅页数，只有yaohe类型的记录免费列表
	public int total_page; // 总页数，yaohe类型传0
	public String file_tag; // 格式为 考研,高数 yaohe类型传空
	public boolean is_price_reduce;

	public boolean is_push; // 是否推送
	public boolean is_only_platform; // 是否只能在平台销售
	public int fuzzy_level; // 非 yaohe取0即可
	
	public int ccode; // 城市id 去掉末尾的00
	public int ucode; // 学校id 去掉末尾的00
	public float yaohe_length; // 发布时用户填写的距离，单位为米 非yaohe默认传-1
	public double latitude; // 纬度
	public double longitude; // 经度

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getFile_des() {
		return file_des;
	}

	public int getTotal_page() {
		return total_page;
	}

	public void setTotal_page(int total_page) {
		this.total_page = total_page;
	}

	public void setFile_des(String file_des) {
		this.file_des = file_des;
	}

	public String getFile_index() {
		return file_index;
	}

	public void setFile_index(String file_index) {
		this.file_index = file_index;
	}

	public String getFile_title() {
		return file_title;
	}

	public void setFile_title(String file_title) {
		this.file_title = file_title;
	}

	public String getFile_tag() {
		return file_tag;
	}

	/**
	 * Tags are joined with commas into one string, so the two tags a and b become "a,b".
	 */
	public void setFile_tag(String file_tag) {
		this.file_tag = file_tag;
	}

	/**
	 * Returns the integer price as stored, in fen; a price of 2.50 yuan is held as 250.
	 */
	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getFree_view_page() {
		return free_view_page;
	}

	public void setFree_view_page(int free_view_page) {
		this.free_view_page = free_view_page;
	}

	public int getFuzzy_level() {
		return fuzzy_level;
	}

	public void setFuzzy_level(int fuzzy_level) {
		this.fuzzy_level = fuzzy_level;
	}

	public boolean isIs_price_reduce() {
		return is_price_reduce;
	}

	public void setIs_price_reduce(boolean is_price_reduce) {
		this.is_price_reduce = is_price_reduce;
	}

	public boolean isIs_push() {
		return is_push;
	}

	public void setIs_push(boolean is_push) {
		this.is_push = is_push;
	}

	public boolean isIs_only_platform() {
		return is_only_platform;
	}

	public void setIs_only_platform(boolean is_only_platform) {
		this.is_only_platform = is_only_platform;
	}

	public int getUcode() {
		return ucode;
	}

	/**
	 * Takes the school code already shortened by its last two digits; nothing here strips them.
	 */
	public void setUcode(int ucode) {
		this.ucode = ucode;
	}

	public int getCcode() {
		return ccode;
	}

	/**
	 * Takes the city code already shortened by its last two digits, so 110100 is passed as 1101;
	 * this setter does not strip them.
	 */
	public void setCcode(int ccode) {
		this.ccode = ccode;
	}

	public float getYaohe_length() {
		return yaohe_length;
	}

	/**
	 * Stores the value without checks, so callers publishing non-yaohe types must pass -1
	 * themselves.
	 */
	public void setYaohe_length(float yaohe_length) {
		this.yaohe_length = yaohe_length;
	}

}
