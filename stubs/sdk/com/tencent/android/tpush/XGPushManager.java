// Stand-in for the push service SDK's com.tencent.android.tpush.XGPushManager. It is a stand-in, not
// the vendor's class: there is no push service here; registerPush records the account (a log line
// and the field account) and does nothing else.
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushManager {

	/** The account of the last registerPush, null before any. */
	static volatile String account;

	public static void registerPush(Context context, String account) {
		XGPushManager.account = account;
		Log.i("XGPushManager", "registerPush account=" + account);
	}
}
