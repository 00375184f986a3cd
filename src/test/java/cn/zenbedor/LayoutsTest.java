/*
 * Inflates every layout resource declared in R.layout inside a plain activity built by
 * Robolectric, so a layout or custom view that cannot be created fails the test.
 */
package cn.zenbedor;

import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/** Every layout of the app inflates, custom views included. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		for (Field f : R.layout.class.getFields()) {
			try {
				// Each id is read from a static field of R.layout; the FrameLayout parent with
				// attachToRoot false lets layout params resolve without attaching the view.
				assertNotNull(LayoutInflater.from(activity).inflate(f.getInt(null), new FrameLayout(activity), false));
			} catch (RuntimeException e) {
				// Only RuntimeExceptions are wrapped, so the failure names the layout field.
				throw new AssertionError("layout " + f.getName(), e);
			}
		}
	}
}
