/*
 * Result subclass holding a string list that starts empty, not null, until setHotWordList swaps in
 * another reference.
 */
package com.zenbedor.logic.results;

import java.util.ArrayList;

/**
 * 获取搜索热词
 *
 */
public class GetHotWordsResult extends Result {
	
	public ArrayList<String> hotWordList = new ArrayList<String>();
	
	public ArrayList<String> getHotWordList() {
		return hotWordList;
	}

	public void setHotWordList(ArrayList<String> hotWordList) {
		this.hotWordList = hotWordList;
	}


}
