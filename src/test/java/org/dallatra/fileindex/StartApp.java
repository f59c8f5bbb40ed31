/*
 * Prints a started main screen as text. Storage is set up, the media provider registered, and the
 * activity run through create, start, resume and visible. After the main looper idles, it prints
 * the path drop-down, each row, any open alert and the latest toast to standard output.
 */
package org.dallatra.fileindex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import host.MediaStoreProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a start: points external storage at -Dfolder (or a new empty folder), marks
 * it mounted, starts SDManager with the launcher intent and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		String folder = System.getProperty("folder", "");
		// An unset or empty folder property gives a new temporary directory, so no existing folder
		// is listed unless one is named.
		File storage = folder.isEmpty() ? Files.createTempDirectory("storage").toFile() : new File(folder);
		ShadowEnvironment.setExternalStorageDirectory(storage.getAbsoluteFile().toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers MediaStoreProvider under the media authority.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SDManager manager = Robolectric.buildActivity(SDManager.class, launcher).create().start().resume().visible().get();
		// Runs the work posted to the main looper during start, so the list and any dialog are in
		// place before printing.
		shadowOf(manager.getMainLooper()).idle();

		// navigationPaths is private, so it is read by reflection.
		System.out.println("Path drop-down: " + ReflectionHelpers.getField(manager, "navigationPaths"));
		System.out.println("Rows:");
		// getChildCount counts only the row views created so far, which may be fewer than the
		// adapter's entries.
		for (int i = 0; i < manager.currentView.getChildCount(); i++) {
			View row = manager.currentView.getChildAt(i);
			System.out.println("  " + text(row, "title") + " | " + text(row, "info") + " | " + text(row, "size"));
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog instanceof AlertDialog) {
			System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getTitle() + ": "
					+ shadowOf((AlertDialog) dialog).getMessage());
		}
		List toasts = shadowOf(manager.getApplication()).getShownToasts();
		if (!toasts.isEmpty()) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static String text(View row, String tag) {
		TextView view = (TextView) row.findViewWithTag(tag);
		// A row without a view under the tag prints an empty field.
		return view == null ? "" : view.getText().toString();
	}
}
