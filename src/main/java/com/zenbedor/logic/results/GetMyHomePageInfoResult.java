/*
 * Result subclass wrapping one HomePageInfo, created eagerly so getHomePageInfo never returns null
 * unless null is passed to the setter.
 */
package com.zenbedor.logic.results;

import com.zenbedor.logic.model.HomePageInfo;

public class GetMyHomePageInfoResult extends Result {
	
	public HomePageInfo homePageInfo = new HomePageInfo();

	public void setHomePageInfo(HomePageInfo homePageInfo) {
		this.homePageInfo = homePageInfo;
	}

	public HomePageInfo getHomePageInfo() {
		return homePageInfo;
	}

}
