// Stand-in for the social sign-in SDK's cn.sharesdk.framework.ShareSDK. It is a stand-in, not the
// vendor's class: there is no sign-in service here; the one platform it knows is the stand-in Wechat.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

	private static Wechat wechat;

	/** Nothing to set up here. */
	public static void initSDK(Context context) {
	}

	/** Nothing to release here. */
	public static void stopSDK(Context context) {
	}

	/**
	 * The platform of that name; the same object each time, so its PlatformDb keeps the account that
	 * showUser read. Null for a name other than Wechat.NAME.
	 */
	public static synchronized Platform getPlatform(String name) {
		if (Wechat.NAME.equals(name)) {
			if (wechat == null) {
				wechat = new Wechat();
			}
			return wechat;
		}
		return null;
	}
}
