/*
 * Exercises the parts outside the main screen's flow. FileOperation runs intents built by
 * operation() and reports through result extras. The bookmark list and the settings screen are
 * tapped through, and IndexService runs while files change under the storage root.
 * FileIndexDatabase and SDManager's sort modes are called directly. Each test asserts on the
 * files, preferences and index rows that result.
 */
package org.dallatra.fileindex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dallatra.commons.pref.SeekBarDialogPreference;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;

public class OtherPartsTest extends AppTest {
	private static Intent operation(String action, String to, String... from) {
		// Builds an explicit FileOperation intent whose action is the operation name after the
		// org.dallatra.sd prefix. One source goes in FROM as a string; any other count sets MULTI
		// and stores FROM as a string array. TO may be null, as for delete, zip and unzip here.
		Intent intent = new Intent("org.dallatra.sd." + action).setClass(RuntimeEnvironment.getApplication(), FileOperation.class);
		if (from.length == 1) {
			intent.putExtra("org.dallatra.sd.extra.FROM", from[0]);
		} else {
			intent.putExtra("org.dallatra.sd.extra.MULTI", true).putExtra("org.dallatra.sd.extra.FROM", from);
		}
		return intent.putExtra("org.dallatra.sd.extra.TO", to);
	}

	private static boolean succeeded(Intent result) {
		// Reads the success flag of an operation's result intent, false when the flag is absent.
		return result.getBooleanExtra("org.dallatra.sd.extra.SUCSESS", false);
	}

	@Test
	public void fileOperationCopiesFolderMovesAndDeletesMany() {
		new File(root, "dest").mkdir();
		// Copying keeps the source tree and cutting removes it, while a single delete intent with
		// two paths handles a folder and a file together.
		assertTrue(succeeded(runOperation(operation("COPY", path("dest"), path("docs")))));
		assertTrue(new File(root, "dest/docs/inner.txt").exists());
		assertTrue(new File(root, "docs/inner.txt").exists());
		assertTrue(succeeded(runOperation(operation("CUT", path("dest"), path("a.txt")))));
		assertTrue(new File(root, "dest/a.txt").exists());
		assertFalse(new File(root, "a.txt").exists());
		assertTrue(succeeded(runOperation(operation("DELETE", null, path("dest/docs"), path("b.jpg")))));
		assertFalse(new File(root, "dest/docs").exists());
		assertFalse(new File(root, "b.jpg").exists());
	}

	@Test
	public void fileOperationReportsFailuresInItsExtras() throws Exception {
		// Each failed path is listed in the ERRORS extra followed by a newline. Here the failures
		// are a copy of a path that does not exist and a zip of a plain file.
		Intent missing = runOperation(operation("COPY", path("docs"), path("x.txt")));
		assertFalse(succeeded(missing));
		assertEquals(path("x.txt") + "\n", missing.getStringExtra("org.dallatra.sd.extra.ERRORS"));
		Intent plainZip = runOperation(operation("ZIP", null, path("a.txt")));
		assertFalse(succeeded(plainZip));
		assertEquals(path("a.txt") + "\n", plainZip.getStringExtra("org.dallatra.sd.extra.ERRORS"));
		runOperation(operation("ZIP", null, path("docs")));
		byte[] zip = Files.readAllBytes(new File(root, "docs.zip").toPath());
		// Cutting the archive down to its first 40 bytes leaves a broken zip, which unzip must
		// report as a failure.
		Files.write(new File(root, "docs.zip").toPath(), Arrays.copyOf(zip, 40));
		assertFalse(succeeded(runOperation(operation("UNZIP", null, path("docs.zip")))));
	}

	@Test
	public void nameClashesGetTheCopySuffixBeforeTheExtension() {
		// A name clash adds _copy after the whole name and then repeats the extension, so a.txt
		// becomes a.txt_copy.txt and then a.txt_copy_copy.txt, while a folder becomes docs_copy.
		// Zipping docs three times gives docs.zip, docs.zip_copy.zip and docs.zip_copy_copy.zip,
		// and unzipping docs.zip_copy.zip fills docs.zip_copy.
		runOperation(operation("COPY", root.getAbsolutePath(), path("a.txt")));
		runOperation(operation("COPY", root.getAbsolutePath(), path("a.txt")));
		assertTrue(new File(root, "a.txt_copy.txt").exists());
		assertTrue(new File(root, "a.txt_copy_copy.txt").exists());
		runOperation(operation("COPY", root.getAbsolutePath(), path("docs")));
		assertTrue(new File(root, "docs_copy/inner.txt").exists());
		runOperation(operation("ZIP", null, path("docs")));
		runOperation(operation("ZIP", null, path("docs")));
		runOperation(operation("ZIP", null, path("docs")));
		assertTrue(new File(root, "docs.zip_copy_copy.zip").exists());
		assertTrue(succeeded(runOperation(operation("UNZIP", null, path("docs.zip_copy.zip")))));
		assertTrue(new File(root, "docs.zip_copy/inner.txt").exists());
	}

	private SDBookmarks bookmarks(String... paths) {
		// Stores each path as both key and value in the bookmark preferences, then opens the
		// bookmark list over them.
		SharedPreferences.Editor editor = SDBookmarks.getBookmarksPrefs(RuntimeEnvironment.getApplication()).edit();
		for (String path : paths) {
			editor.putString(path, path);
		}
		editor.commit();
		return Robolectric.buildActivity(SDBookmarks.class).setup().get();
	}

	private static int row(SDBookmarks screen, String path) {
		// Gives the adapter position of the bookmark with this path, or -1 when no such bookmark
		// is listed.
		for (int i = 0; i < screen.adapter.getCount(); i++) {
			if (((Bookmark) screen.adapter.getItem(i)).path.equals(path)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void bookmarkTapReturnsItsPath() {
		SDBookmarks screen = bookmarks(path("docs"));
		// A row shows the folder's own name, under the tag name, not its full path.
		TextView name = (TextView) screen.adapter.getView(0, null, screen.getListView()).findViewWithTag("name");
		assertEquals("docs", name.getText().toString());
		screen.getListView().performItemClick(null, 0, 0);
		assertTrue(screen.isFinishing());
		assertEquals(path("docs"), shadowOf(screen).getResultIntent().getStringExtra("org.dallatra.sd.extra.PATH"));
	}

	@Test
	public void goneBookmarkOffersRemovalAndContextDeleteRemovesOne() {
		SDBookmarks screen = bookmarks(path("gone"), path("docs"));
		// Tapping a bookmark whose folder does not exist keeps the list open and asks; OK drops
		// the bookmark from both the list and the preferences. A long click then marks the row for
		// the context menu, whose delete removes the last bookmark.
		screen.getListView().performItemClick(null, row(screen, path("gone")), 0);
		assertFalse(screen.isFinishing());
		ok();
		assertEquals(-1, row(screen, path("gone")));
		assertFalse(SDBookmarks.getBookmarksPrefs(screen).contains(path("gone")));
		int docs = row(screen, path("docs"));
		screen.getListView().getOnItemLongClickListener().onItemLongClick(screen.getListView(), null, docs, docs);
		screen.onContextItemSelected(new RoboMenuItem(R.id.context_menu_delete));
		assertEquals(0, screen.adapter.getCount());
		assertTrue(SDBookmarks.getBookmarksPrefs(screen).getAll().isEmpty());
	}

	private ManagerPreerence settings() {
		return Robolectric.buildActivity(ManagerPreerence.class).setup().get();
	}

	private static void click(ManagerPreerence settings, String key) {
		// Clicks the preference as the screen would, then waits until the latest dialog has
		// closed, so the work it started is over before the caller asserts.
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference(key));
		await(() -> !latestDialog().isShowing());
	}

	@Test
	public void settingsRebuildThenRemoveIndex() {
		ManagerPreerence settings = settings();
		assertFalse(settings.findPreference("remove_index").isEnabled());
		// remove_index starts disabled with no index. Rebuilding indexes the storage root, and a
		// freshly built screen then shows removal enabled; removing empties the index and disables
		// the item again.
		click(settings, "reindex");
		FileIndexDatabase index = new FileIndexDatabase(settings);
		assertEquals(1, index.countFiles("inner", null));
		settings = settings();
		assertTrue(settings.findPreference("remove_index").isEnabled());
		click(settings, "remove_index");
		assertFalse(index.hasIndex());
		assertFalse(settings.findPreference("remove_index").isEnabled());
	}

	@Test
	public void settingsClearCacheAndOptimizeIndexes() throws Exception {
		// A file is put into the cache folder so that clearing has something to remove.
		write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "thumb.cache"), "1");
		ManagerPreerence settings = settings();
		click(settings, "clear_cache");
		assertEquals(0, settings.getCacheDir().list().length);
		assertFalse(settings.findPreference("clear_cache").isEnabled());
		click(settings, "optimizing_indexes");
		assertEquals("Indexes optimized", toast());
	}

	@Test
	public void settingsMoveIndexToExternalStorageAndBack() {
		ManagerPreerence settings = settings();
		FileIndexDatabase index = new FileIndexDatabase(settings);
		// One row is written and the database closed before the move. That row must survive the
		// move to the external files folder and back, while the title flips between the two
		// directions.
		index.insertFile(new File(root, "a.txt"));
		index.close();
		Preference move = settings.findPreference("move_index");
		assertEquals("Move index to SD card", move.getTitle());
		click(settings, "move_index");
		File external = new File(settings.getExternalFilesDir(null), "file_index.db");
		assertTrue(external.exists());
		assertFalse(settings.getDatabasePath("file_index.db").exists());
		assertEquals("Move index to the device", move.getTitle());
		assertEquals(1, new FileIndexDatabase(settings).countFiles("a.txt", null));
		click(settings, "move_index");
		assertFalse(external.exists());
		assertEquals("Move index to SD card", move.getTitle());
		assertEquals(1, new FileIndexDatabase(settings).countFiles("a.txt", null));
	}

	@Test
	public void seekBarSettingSetsGridColumns() {
		ManagerPreerence settings = settings();
		SeekBarDialogPreference columns = (SeekBarDialogPreference) settings.findPreference("columns");
		columns.performClick(settings.getPreferenceScreen());
		// The dialog's seek bar is its second child and runs from 0 to 10. 3 is saved with OK and
		// 8 is dropped by the negative button, so a grid started afterwards has 3 columns.
		SeekBar bar = (SeekBar) ((ViewGroup) shadowOf(latestDialog()).getView()).getChildAt(1);
		assertEquals(10, bar.getMax());
		bar.setProgress(3);
		ok();
		columns.performClick(settings.getPreferenceScreen());
		((SeekBar) ((ViewGroup) shadowOf(latestDialog()).getView()).getChildAt(1)).setProgress(8);
		press(AlertDialog.BUTTON_NEGATIVE);
		PreferenceManager.getDefaultSharedPreferences(settings).edit().putInt("switch_view", 0).commit();
		SDManager manager = start();
		assertEquals(3, ((GridView) manager.currentView).getNumColumns());
	}

	@Test
	public void indexServiceFollowsChangesInWatchedFolders() throws Exception {
		// Starts the service with flags 0 and start id 1, then waits until it watches docs before
		// any file changes.
		ServiceController<IndexService> controller = Robolectric.buildService(IndexService.class).create().startCommand(0, 1);
		IndexService service = controller.get();
		await(() -> service.watchers.containsKey(path("docs")));
		FileIndexDatabase index = new FileIndexDatabase(service);
		write(new File(root, "docs/new.txt"), "n");
		new File(root, "sub").mkdir();
		await(() -> index.countFiles("new.txt", null) == 1 && service.watchers.containsKey(path("sub")));
		write(new File(root, "sub/deep.txt"), "d");
		await(() -> index.countFiles("deep.txt", null) == 1);
		// Moving sub out of the storage root must drop both its rows and its watcher. Renaming
		// inside docs replaces the old name's row with one for the new name.
		assertTrue(new File(root, "sub").renameTo(new File(root.getParentFile(), "moved-out")));
		await(() -> index.countFiles("deep.txt", null) == 0 && !service.watchers.containsKey(path("sub")));
		new File(root, "docs/new.txt").renameTo(new File(root, "docs/renamed.txt"));
		await(() -> index.countFiles("new.txt", null) == 0 && index.countFiles("renamed.txt", null) == 1);
		new File(root, "docs/renamed.txt").delete();
		await(() -> index.countFiles("renamed.txt", null) == 0);
		controller.destroy();
		assertFalse(IndexService.running);
	}

	@Test
	public void eightSortOrders() throws Exception {
		write(new File(root, "C.md"), "c");
		long minute = 60000;
		new File(root, "a.txt").setLastModified(10 * minute);
		new File(root, "C.md").setLastModified(20 * minute);
		new File(root, "b.jpg").setLastModified(30 * minute);
		new File(root, "docs").setLastModified(40 * minute);
		SDManager manager = start();
		// Modification times of 10, 20, 30 and 40 minutes order the entries a.txt, C.md, b.jpg,
		// docs, which matches modes 2 and 3 as ascending and descending. Mode 0 puts C.md before
		// a.txt, as a case-sensitive name order does, while mode 5 places it after b.jpg, as a
		// case-blind order does. Mode 1 is mode 5 reversed.
		String[][] orders = {
				{ "C.md", "a.txt", "b.jpg", "docs" },
				{ "docs", "C.md", "b.jpg", "a.txt" },
				{ "a.txt", "C.md", "b.jpg", "docs" },
				{ "docs", "b.jpg", "C.md", "a.txt" },
				{ "docs", "C.md", "b.jpg", "a.txt" },
				{ "a.txt", "b.jpg", "C.md", "docs" } };
		for (int mode = 0; mode < orders.length; mode++) {
			manager.sortFiles(mode);
			assertEquals("mode " + mode, Arrays.asList(orders[mode]), names(manager));
		}
		// Modes 6 and 7 are checked only for where the folder lands: last, then first.
		manager.sortFiles(6);
		assertEquals("docs", names(manager).get(3));
		manager.sortFiles(7);
		assertEquals("docs", names(manager).get(0));
	}

	private static List<String> names(SDManager manager) {
		List<String> names = new ArrayList<String>();
		// Collects the names of the listed entries in their current order; each entry in files is
		// a FileEntry.
		for (Object entry : manager.files) {
			names.add(((FileEntry) entry).getName());
		}
		return names;
	}

	@Test
	public void indexSearchesByLikeOrGlobAndByFolder() throws Exception {
		FileIndexDatabase index = new FileIndexDatabase(RuntimeEnvironment.getApplication());
		ArrayList<File> files = new ArrayList<File>();
		files.add(write(new File(root, "Report.TXT"), "r"));
		files.add(write(new File(root, "docs/report.txt"), "r"));
		files.add(new File(root, "missing-report.txt"));
		// missing-report.txt is indexed but never written to disk. The counts below run one above
		// the matching search sizes, and a second argument of 100 lies past every match and gives
		// an empty page.
		index.insertFiles(files);
		assertEquals(3, index.countFiles("report", null));
		assertEquals(2, index.searchFiles("report", "0", false).size());
		assertEquals(0, index.countFiles("missing", null));
		assertEquals(1, index.searchFiles("report", "0", true).size());
		assertEquals(1, index.searchFiles("report", root.getAbsolutePath(), "0", false).size());
		assertEquals(2, index.countFiles("report", root.getAbsolutePath()));
		assertEquals(0, index.searchFiles("report", "100", false).size());
	}

	@Test
	public void indexDeleteByFolderRemovesItsSubtreeOnly() throws Exception {
		FileIndexDatabase index = new FileIndexDatabase(RuntimeEnvironment.getApplication());
		ArrayList<File> files = new ArrayList<File>();
		files.add(write(new File(root, "docs/deep/x.txt"), "x"));
		files.add(new File(root, "docs/inner.txt"));
		files.add(new File(root, "a.txt"));
		files.add(write(new File(root, "docs2/y.txt"), "y"));
		files.add(write(new File(root, "Docs/z.txt"), "z"));
		index.insertFiles(files);
		// Removing docs takes docs/inner.txt and docs/deep/x.txt but keeps docs2/y.txt and
		// Docs/z.txt, so the match is on the folder path plus a separator and respects case. Once
		// the last three paths are deleted, hasIndex is false, so it reports whether any row is
		// left.
		index.deleteByDirectory(path("docs"));
		assertEquals(0, index.countFiles("x.txt", null));
		assertEquals(0, index.countFiles("inner", null));
		assertEquals(1, index.countFiles("a.txt", null));
		assertEquals(1, index.countFiles("y.txt", null));
		assertEquals(1, index.countFiles("z.txt", null));
		index.deleteByPath(path("docs2/y.txt"));
		index.deleteByPath(path("Docs/z.txt"));
		index.deleteByPath(path("a.txt"));
		assertFalse(index.hasIndex());
	}
}
