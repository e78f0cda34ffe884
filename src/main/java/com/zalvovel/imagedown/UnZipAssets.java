/*
 * Unpacks a zip stored in the app's assets into a folder, making folders as the entries need them.
 */
package com.zalvovel.imagedown;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnZipAssets {

	/**
	 * Unpacks a zip from the assets into outDir; existing files are kept unless rewrite is set.
	 */
	public static void unZip(Context context, String assetName, String outDir, boolean rewrite)
			throws IOException {
		File root = new File(outDir);
		root.mkdirs();
		ZipInputStream zip = new ZipInputStream(context.getAssets().open(assetName));
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				// Each entry name is used as a path under outDir.
				File file = new File(root, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else if (rewrite || !file.exists()) {
					// The parent folders are made here because a zip may list a file without
					// listing its folder first.
					file.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(file);
					try {
						int n;
						// read returns -1 at the end of the current entry, so this loop copies
						// exactly one entry.
						while ((n = zip.read(buffer)) > 0) {
							out.write(buffer, 0, n);
						}
					} finally {
						out.close();
					}
				}
			}
		} finally {
			zip.close();
		}
	}
}
