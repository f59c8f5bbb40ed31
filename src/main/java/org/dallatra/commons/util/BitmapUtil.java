package org.dallatra.commons.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtil {
	private BitmapUtil() {
	}

	/** The bitmap behind the uri, or null when it cannot be read or decoded. */
	public static Bitmap load(Context context, Uri uri) {
		try {
			InputStream input = context.getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(input);
			} finally {
				input.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Writes the bitmap as PNG under the given name in the files dir. */
	public static void saveIcon(Context context, Bitmap bitmap, String name) throws IOException {
		FileOutputStream output = new FileOutputStream(new File(context.getFilesDir(), name));
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		} finally {
			output.close();
		}
	}
}
