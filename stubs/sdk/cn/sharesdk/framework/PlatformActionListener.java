// Stand-in for the social sign-in SDK's cn.sharesdk.framework.PlatformActionListener. It is a
// stand-in, not the vendor's interface: the three answers CMainWXLogin implements.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> data);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
