/*
 * Mirrors a launch. MainActivity is only created; if it finished at once and started another
 * screen, that screen is built from the started Intent and run through setup. Otherwise
 * MainActivity is built again and run fully. The main looper is then drained before the visible
 * texts are printed and the window is drawn into a fixed 480 by 800 bitmap.
 */
package invoice.maker.comptech;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import invoice.maker.comptech.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches MainActivity as a phone would, follows the screen that it opens, prints
 * its title and texts and saves a picture of it as target/start.png. Not a test: it asserts nothing and
 * runs only when named (mvn test -Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// create() alone, so MainActivity can hand over to another screen before it is started or
		// resumed.
		Activity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Both conditions are needed: MainActivity finishing and an Intent it started. Either one
		// alone leads to MainActivity being built again.
		if (activity.isFinishing() && next != null) {
			// The class comes from the started Intent's component, and that Intent is passed along
			// so the screen sees its extras.
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		} else {
			activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		}
		// Runs posted work, so the texts and the picture show the settled screen.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		System.out.println("Title: " + activity.getTitle());
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// EXACTLY specs force a 480 by 800 size, because no real display sizes the window.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		// try-with-resources closes the stream even if compress throws; the target folder must
		// already exist for the file to open.
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A hidden or gone view skips its whole subtree, so texts inside hidden containers never
		// print.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only non-empty texts print, each indented two spaces.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
