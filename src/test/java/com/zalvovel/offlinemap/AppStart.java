package com.zalvovel.offlinemap;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start, not a test (the normal test run leaves it out): runs the app as Android would, the
 * manifest's Application and then MainActivity, on a device with the stand-in server, storage and
 * Wi-Fi (see Device); lets the first screen settle, prints its texts and saves target/start.png.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

	@Test
	public void start() throws Exception {
		Device.setUp();
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Gives the first screen up to 30 s for layout and the background requests.
		Device.settle(30000);

		View screen = activity.getWindow().getDecorView();
		System.out.println("== screen: " + activity.getClass().getSimpleName());
		printTexts(screen);
		// At least 1 x 1, because createBitmap rejects a zero width or height, as with a window
		// that was never laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				View view = dialog.getWindow().getDecorView();
				System.out.println("== dialog: " + dialog.getClass().getSimpleName());
				printTexts(view);
				// Darkens everything drawn so far with half-transparent black (alpha 128) before
				// drawing the dialog over it.
				canvas.drawColor(Color.argb(128, 0, 0, 0));
				// The canvas is saved and restored around each dialog, so every dialog is centred
				// from the origin.
				canvas.save();
				// Centres the dialog: (bitmap width - dialog width) / 2 across, and likewise down.
				canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
				view.draw(canvas);
				canvas.restore();
			}
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
		}
		File png = new File("target/start.png");
		// Creates target/ if it is not there yet, so the FileOutputStream can open.
		png.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== saved " + png.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	/** Prints the text of every text view that shows on screen, in tree order. */
	private static void printTexts(View view) {
		// Hidden views and views entirely off screen are skipped along with all their children.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		// Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
