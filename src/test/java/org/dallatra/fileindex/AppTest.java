/*
 * Base for the app's Robolectric tests: before each test it mounts external storage, fills it with
 * a small tree, registers MediaStoreProvider under the media authority and resets the app's static
 * caches. The static helpers drive SDManager the way a user would, through the options menu, the
 * long-press context menu, row taps and dialog buttons, and they find rows by name in
 * manager.files. Background work is finished by await, which keeps running the main looper until a
 * condition holds. File operations that SDManager starts for a result run as real FileOperation
 * activities, and their results are fed back.
 */
package org.dallatra.fileindex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.SearchView;

import host.MediaStoreProvider;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app on a mounted storage holding docs/, docs/inner.txt, a.txt and b.jpg. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * External storage root for the current test; path() and the setup writes resolve names under
	 * it.
	 */
	File root;

	@Before
	public void setUpStorage() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		root = Environment.getExternalStorageDirectory();
		write(new File(root, "docs/inner.txt"), "inner");
		write(new File(root, "a.txt"), "aaaa");
		write(new File(root, "b.jpg"), "bb");
		// The process-wide caches of the app outlive one test's application.
		SDManager.currentMode = SDManager.NORMAL;
		IndexService.running = false;
		ReflectionHelpers.setStaticField(SDBookmarks.class, "bookmarksPrefs", null);
		SDBookmarks.clearCache();
		FileEntry.folderIcon = null;
		ReflectionHelpers.setStaticField(FileEntry.class, "folderIconFile", null);
		((Map) ReflectionHelpers.getStaticField(FileEntry.class, "thumbnailFileCache")).clear();
	}

	String path(String name) {
		return new File(root, name).getAbsolutePath();
	}

	/** Opens the action bar's search and types the query. */
	static void query(SDManager manager, String text) {
		// Expanding the item first matches a user opening search; setQuery with false changes the
		// text without submitting it.
		MenuItem item = shadowOf(manager).getOptionsMenu().findItem(R.id.menu_search);
		item.expandActionView();
		((SearchView) item.getActionView()).setQuery(text, false);
	}

	/**
	 * Creates missing parent folders and overwrites any existing file; it returns the file so
	 * calls can be chained.
	 */
	static File write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(text);
		}
		return file;
	}

	SDManager start() {
		return start(new Intent(Intent.ACTION_MAIN));
	}

	SDManager start(Intent intent) {
		SDManager manager = Robolectric.buildActivity(SDManager.class, intent).setup().get();
		// Setup can leave an opening dialog on screen; its negative button is pressed before the
		// test acts.
		AlertDialog first = latestDialog();
		if (first != null && first.isShowing()) {
			press(AlertDialog.BUTTON_NEGATIVE);
		}
		return manager;
	}

	/**
	 * Polls done every 5 ms for up to 10000 ms. Before each sleep it idles the main looper, so
	 * work handed back with Handler.post, as TaskRunner does, gets to run. Once the deadline
	 * passes it fails with "timed out". The closing idle drains whatever the last step posted.
	 */
	static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void menu(Activity activity, int id) {
		activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(id));
	}

	/**
	 * Simulates a long press on the named row, then picks the menu item; the position doubles as
	 * the row id, and a missing name gives -1.
	 */
	static void context(SDManager manager, String name, int id) {
		int position = position(manager, name);
		manager.currentView.getOnItemLongClickListener().onItemLongClick(manager.currentView, null, position, position);
		manager.onContextItemSelected(new RoboMenuItem(id));
	}

	static void tap(SDManager manager, String name) {
		manager.currentView.performItemClick(null, position(manager, name), 0);
	}

	/**
	 * Linear scan of the shown list; the first row whose name is exactly equal wins, and -1 means
	 * none matched.
	 */
	static int position(SDManager manager, String name) {
		for (int i = 0; i < manager.files.size(); i++) {
			if (((FileEntry) manager.files.get(i)).getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	static AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Types into the latest dialog's text field and presses OK. */
	static void answer(String text) {
		AlertDialog dialog = latestDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	static void ok() {
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * Clicks the button of the newest dialog, then idles the main looper so work posted by the
	 * click runs.
	 */
	static void press(int button) {
		latestDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the FileOperation the manager started for a result and hands its result back. */
	static Intent runOperation(SDManager manager) {
		// Consumes the next result request, so successive calls take requests in the order
		// SDManager started them; the result always comes back with RESULT_OK.
		Intent request = shadowOf(manager).getNextStartedActivityForResult().intent;
		Intent result = runOperation(request);
		shadowOf(manager).receiveResult(request, Activity.RESULT_OK, result);
		return result;
	}

	static Intent runOperation(Intent request) {
		// Builds FileOperation from the request and waits until it is finishing; the returned
		// intent is whatever result it set.
		ActivityController<FileOperation> controller = Robolectric.buildActivity(FileOperation.class, request).setup();
		await(() -> controller.get().isFinishing());
		return shadowOf(controller.get()).getResultIntent();
	}

	static boolean listed(SDManager manager, String name) {
		return position(manager, name) != -1;
	}
}
