/*
 * Starts the main activity on a fresh device and checks that the bundled zip is unpacked into the
 * external picture folder. It compares every entry byte for byte and checks the flag that marks
 * the copy as done. A second start must not unpack again.
 */
package com.zalvovel.imagedown;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;

import com.zalvovel.offlinemap.UpdatedApp;
import com.zalvovel.offlinemap.Device;
import com.zalvovel.offlinemap.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** The first start unpacks the bundled pictures (assets/img.zip) into <external>/zalvovel/img/. */
@RunWith(RobolectricTestRunner.class)
public class UnZipAssetsTest {

	@Test
	public void firstStartUnpacksThePicturesOnce() throws Exception {
		Device.setUp();
		File img = new File(Environment.getExternalStorageDirectory(), "zalvovel/img");
		ZipFile zip = new ZipFile("src/main/assets/img.zip");
		// The folder must not hold the pictures yet, or the test would prove nothing.
		assertFalse(new File(img, "hangzhou.png").exists());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The update check follows the unpack.
		AlertDialog check = UpdatedApp.updateDialog();

		// The "havecopy" value under user_config marks the unpack as done.
		assertEquals("havecopy", main.getSharedPreferences("user_config", Context.MODE_PRIVATE).getString("havecopy", ""));
		// Every zip entry must exist in the folder under its own name with the same bytes.
		for (ZipEntry entry : Collections.list(zip.entries())) {
			assertArrayEquals(entry.getName(), read(zip.getInputStream(entry)),
					Files.readAllBytes(new File(img, entry.getName()).toPath()));
		}
		zip.close();
		// No progress dialog may still be showing once the unpack has finished.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}

		// A later start finds "havecopy" and leaves the folder alone.
		check.dismiss();
		// One picture is deleted so that a second unpack would show up as that file coming back.
		new File(img, "hangzhou.png").delete();
		Robolectric.buildActivity(MainActivity.class).setup();
		UpdatedApp.updateDialog();
		assertFalse(new File(img, "hangzhou.png").exists());
	}

	/**
	 * Reads the stream to its end into a byte array. The loop stops once read returns -1, or 0,
	 * which cannot happen with this buffer size.
	 */
	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
