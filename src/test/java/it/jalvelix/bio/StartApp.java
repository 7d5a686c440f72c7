/*
 * Runs the app's start path once with native graphics. The server starts, Splash is built and
 * awaited until it finishes, and the Intent it started is replayed into a new HomePage. Each
 * window is then drawn into a bitmap and written to a PNG file. screenshot needs a window that
 * setup has already laid out, because it sizes the bitmap from the decor view.
 */
package it.jalvelix.bio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the replacement web service, then the app from its launcher screen
 * Splash, under Robolectric, followed to HomePage. Each screen reached is left as a PNG in
 * target/screens/. Not part of the test suite (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.server();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// The shot is taken before the looper is pumped, so it shows the splash as first drawn,
		// before any download result arrives.
		screenshot(splash, "1-splash");
		TestSupport.await(() -> splash.isFinishing());

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomePage.class.getName(), next.getComponent().getClassName());
		// HomePage is built from the captured Intent, so it receives whatever extras Splash put in
		// it.
		screenshot(Robolectric.buildActivity(HomePage.class, next).setup().get(), "2-home");
	}

	private static void screenshot(Activity activity, String name) throws Exception {
		View screen = activity.getWindow().getDecorView();
		// A decor view with width or height 0 would make createBitmap throw, so this only works
		// after layout.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative, so it resolves against the working directory.
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// For PNG the quality value of 100 has no effect, since the format is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen " + activity.getClass().getSimpleName() + ": " + file.getAbsolutePath());
	}
}
