/*
 * Launches the app as the launcher does, follows every activity start that the current screen asks
 * for until none is left, then draws the last screen's decor view into a PNG in the build
 * directory and prints the file's path. Native graphics mode makes the drawing produce real
 * pixels. buildDirectory finds that directory through the test config that Robolectric reads, as
 * the folder holding the resources apk.
 */
package org.lanririx.breathe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not a test of the normal run: the name does not end in Test):
 * `mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false`. With the community
 * server's replacement running, it launches the launcher as the system does on a fresh install,
 * starts each activity the launcher hands on to, draws the first screen and writes it to
 * target/start-screen.png, whose path it prints.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		Activity screen = launch().get();
		Intent next;
		// Stops when nothing more was started or when the intent names no component, as with an
		// implicit intent.
		while ((next = shadowOf(screen).getNextStartedActivity()) != null && next.getComponent() != null) {
			// The component's class is loaded by name, and asSubclass throws unless it is an
			// Activity.
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			screen = start(Robolectric.buildActivity(type, next)).get();
		}
		View decor = screen.getWindow().getDecorView();
		// Drawing needs a laid-out window, and until layout the width and height are 0.
		waitFor("the first screen", () -> decor.getWidth() > 0 && decor.getHeight() > 0);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File(buildDirectory(), "start-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// compress returns false when encoding fails, which fails the run.
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
		System.out.println(file);
	}

	/** The build directory (target/ unless -Dbuild.dir says otherwise): the resources apk lies in it. */
	private static File buildDirectory() throws Exception {
		Properties config = new Properties();
		// The file's android_resource_apk entry names the resources apk, whose folder is returned.
		try (InputStream in = Start.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
			config.load(in);
		}
		return new File(config.getProperty("android_resource_apk")).getParentFile();
	}
}
