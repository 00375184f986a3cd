/*
 * Result subclass pairing an is_pay flag, false by default, with the string list viewImageUrlList,
 * which starts empty; setViewImageUrlList replaces the list reference.
 */
package com.zenbedor.logic.results;

import java.util.ArrayList;

/**
 * 获取预览图片
 */
public class RefreshFileImagesResult extends Result {
	
	public boolean is_pay;

	public ArrayList<String> viewImageUrlList = new ArrayList<String>();

	public boolean isIs_pay() {
		return is_pay;
	}

	public void setIs_pay(boolean is_pay) {
		this.is_pay = is_pay;
	}

	public ArrayList<String> getViewImageUrlList() {
		return viewImageUrlList;
	}

	public void setViewImageUrlList(ArrayList<String> viewImageUrlList) {
		this.viewImageUrlList = viewImageUrlList;
	}

}
