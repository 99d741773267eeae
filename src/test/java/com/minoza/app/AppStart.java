package com.minoza.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.minoza.app.controls.ScreenText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: runs the app in Robolectric as Android would (mvn -B test -Pstart). The stand-in
 * server runs beside it (TestMinoZa); the launcher activity is opened through the package's launch intent, its first
 * downloads finish, and its texts and a PNG under target/screens/ show what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Taken from the manifest, so the run follows whichever activity is declared as the
		// launcher.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Lets the bind and the first downloads finish: the engine works on its own thread.
		Jobs.settle();
		// Null when the screen started nothing.
		Intent next = shadowOf(activity).getNextStartedActivity();
		System.out.println("Screen " + activity.getClass().getSimpleName() + ":\n" + ScreenText.join(activity));
		if (next != null)
			System.out.println("It opened next: " + next.getComponent().getShortClassName());
		System.out.println("Screenshot: " + screenshot(activity));
	}

	static File screenshot(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Bitmap.createBitmap throws on a zero width or height, which a decor view has if it was
		// never laid out, so each side is at least 1.
		Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
		// Creates target/screens on the first run.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
