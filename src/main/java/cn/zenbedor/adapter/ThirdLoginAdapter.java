/*
 * Authorization page adapter for the sharing SDK that hides the SDK's logo once created.
 */
package cn.zenbedor.adapter;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

/**
 * 适配器
 */
public class ThirdLoginAdapter extends AuthorizeAdapter{
	@Override
	public void onCreate() {
		//隐藏掉授权页面上标示ShareSDK识别符
		hideShareSDKLogo();
	}
}
