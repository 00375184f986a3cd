package cn.zenbedor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

/**
 * Host side: Robolectric has no SDK sandbox to ask, so no intent is a sandbox activity's. Lets
 * LocalActivityManager (ActivityGroup, TabActivity) start the screens it hosts.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSandboxAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
