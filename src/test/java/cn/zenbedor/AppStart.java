/*
 * Drives the app from its launcher activity through each screen it starts, building each one with
 * Robolectric by the class named in the intent; the last screen reached is the one printed and
 * drawn.
 */
package cn.zenbedor;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

/**
 * The start (not a test; run it with the README's start command): launches the manifest's
 * launcher activity as the phone would, lets the splash route, then prints the screen it lands on
 * and writes a picture of it to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("started: " + screen.getClass().getName());
		// Two seconds on the paused looper let the splash's delayed routing run and start its next
		// screen.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		Intent next;
		// The loop stops once a screen has started nothing within its two seconds, leaving screen
		// as the one the app lands on.
		while ((next = nextStarted()) != null) {
			screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		}
		System.out.println("screen: " + screen.getClass().getName());
		System.out.println("texts: " + texts(screen));
		View root = screen.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly 480x800 so its draw fills the bitmap
		// of the same size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		// mkdirs makes target when it is missing, before the stream opens the file inside it.
		png.getParentFile().mkdirs();
		// try-with-resources closes the stream after compress has written the PNG at quality 100.
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + png.getAbsolutePath());
	}
}
