// Stand-in for the social sign-in SDK's WeChat platform, cn.sharesdk.wechat.friends.Wechat. It is a
// stand-in, not the vendor's class: no WeChat sign-in happens; showUser reads the stand-in account
// from the properties file named by the system property wechat.account.file (default
// stubs/sdk/wechat-account.properties).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected String accountFile() {
		return System.getProperty("wechat.account.file", "stubs/sdk/wechat-account.properties");
	}
}
