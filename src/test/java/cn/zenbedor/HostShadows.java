package cn.zenbedor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.TabActivity;
import android.widget.TabHost;

/**
 * Host side: TabActivity, TabHost and TabHost.TabSpec run as the framework has them (Robolectric's
 * own shadows start no tab content), and a hosted screen's getParent() answers the activity that
 * hosts it, as on a phone. Registered in robolectric.properties.
 */
public class HostShadows {

	@Implements(Activity.class)
	public static class HostedActivity extends ShadowActivity {
		@Implementation
		protected Activity getParent() {
			return ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	@Implements(TabActivity.class)
	public static class Tabs extends HostedActivity {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
