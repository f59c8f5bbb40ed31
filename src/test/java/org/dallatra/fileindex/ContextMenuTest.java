/*
 * Exercises SDManager's long-press menu, one action per test, on the storage that AppTest
 * prepares. Each test checks what the user would see, such as a dialog, a toast or the refreshed
 * list, together with the real effect on disk, in the search index, in the files dir or in the
 * intents sent. Actions that run as FileOperation go through runOperation, so the move, delete,
 * zip and extract work really happens before the assertions.
 */
package org.dallatra.fileindex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ContextMenuTest extends AppTest {
	/**
	 * The most recent broadcast the application sent; it throws when none were sent, so call it
	 * only after an action that broadcasts.
	 */
	private Intent lastBroadcast(SDManager manager) {
		java.util.List<Intent> sent = shadowOf(manager.getApplication()).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	/**
	 * The confirm dialog names the full path; the result extra key is spelled as the app sets it,
	 * and the row is gone once the operation's result comes back.
	 */
	@Test
	public void deleteAfterConfirm() {
		SDManager manager = start();
		context(manager, "docs", R.id.context_menu_delete);
		assertEquals("Delete " + path("docs") + "?", shadowOf(latestDialog()).getMessage());
		ok();
		assertTrue(runOperation(manager).getBooleanExtra("org.dallatra.sd.extra.SUCSESS", false));
		assertFalse(new File(root, "docs").exists());
		assertFalse(listed(manager, "docs"));
	}

	/**
	 * Adding a folder indexes what lies below it, so inner.txt is found. Adding a.txt twice still
	 * leaves one row, because re-adding deletes the path before inserting it again.
	 */
	@Test
	public void addToIndexIndexesFolderWithAllBelowAndFile() {
		SDManager manager = start();
		context(manager, "docs", R.id.context_menu_add_index);
		await(() -> "Index created".equals(toast()));
		assertEquals(1, manager.searchIndex.searchFiles("inner", "0", false).size());
		context(manager, "a.txt", R.id.context_menu_add_index);
		context(manager, "a.txt", R.id.context_menu_add_index);
		await(() -> manager.searchIndex.countFiles("a.txt", null) == 1);
		assertEquals(1, manager.searchIndex.searchFiles("a.txt", "0", false).size());
	}

	/**
	 * The icon file is named after the extension: a.txt gives txt.png, a folder gets a fixed
	 * hidden name, and CAPS.LOG keeps its case as LOG.png. The picked image arrives once as the
	 * result's data and twice as EXTRA_STREAM, and both forms are accepted. The PNG is copied from
	 * the project's resources, relative to the working directory.
	 */
	@Test
	public void setIconMakesPickedImageTheTypeIcon() throws Exception {
		SDManager manager = start();
		context(manager, "a.txt", R.id.context_menu_icon_set);
		Intent pick = shadowOf(manager).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File image = new File(root, "icon.png");
		Files.copy(Paths.get("src/main/res/drawable/icon.png"), image.toPath());
		shadowOf(manager).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		assertTrue(new File(manager.getFilesDir(), "txt.png").exists());
		context(manager, "docs", R.id.context_menu_icon_set);
		pick = shadowOf(manager).getNextStartedActivityForResult().intent;
		shadowOf(manager).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image)));
		assertTrue(new File(manager.getFilesDir(), ".org.dallatra.sd.Folder.png").exists());
		write(new File(root, "CAPS.LOG"), "log");
		menu(manager, R.id.menu_refresh);
		context(manager, "CAPS.LOG", R.id.context_menu_icon_set);
		pick = shadowOf(manager).getNextStartedActivityForResult().intent;
		shadowOf(manager).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image)));
		assertTrue(new File(manager.getFilesDir(), "LOG.png").exists());
	}

	/**
	 * A second add of the same path is answered with the already-bookmarked toast.
	 */
	@Test
	public void addBookmarkOnceThenSaysItIsThere() {
		SDManager manager = start();
		context(manager, "docs", R.id.context_menu_add_bookmark);
		assertEquals("Bookmark added: " + path("docs"), toast());
		assertTrue(SDBookmarks.getBookmarksPrefs(manager).contains(path("docs")));
		context(manager, "docs", R.id.context_menu_add_bookmark);
		assertEquals("Already bookmarked: " + path("docs"), toast());
	}

	/**
	 * Tapping docs opens it, so the paste lands there; the list then shows the contents of docs,
	 * which now include a.txt.
	 */
	@Test
	public void cutOneEntryThenPasteMovesIt() {
		SDManager manager = start();
		context(manager, "a.txt", R.id.context_menu_cut);
		tap(manager, "docs");
		menu(manager, R.id.menu_paste);
		runOperation(manager);
		assertFalse(new File(root, "a.txt").exists());
		assertEquals("aaaa", read(new File(root, "docs/a.txt")));
		assertTrue(listed(manager, "a.txt"));
	}

	/**
	 * Reads with the platform charset and turns any failure into an AssertionError, so callers
	 * need no throws clause.
	 */
	private static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Selection 0 to 1 covers "b", the name without .jpg. An empty answer leaves the file alone,
	 * while a real name renames it and the list follows.
	 */
	@Test
	public void renamePreselectsNameAndEmptyNameRenamesNothing() {
		SDManager manager = start();
		context(manager, "b.jpg", R.id.context_menu_rename);
		EditText name = (EditText) shadowOf(latestDialog()).getView();
		assertEquals(0, name.getSelectionStart());
		assertEquals(1, name.getSelectionEnd());
		answer("");
		assertTrue(new File(root, "b.jpg").exists());
		context(manager, "b.jpg", R.id.context_menu_rename);
		answer("c.jpg");
		assertTrue(new File(root, "c.jpg").exists());
		assertTrue(listed(manager, "c.jpg"));
	}

	/**
	 * collectFiles fills the index straight from root, so the search finds inner.txt; the wait
	 * also needs searching to be false, so the list is final. Moving to the folder opens the
	 * result's parent, docs.
	 */
	@Test
	public void moveToFolderOpensTheFolderOfASearchResult() {
		SDManager manager = start();
		SDManager.collectFiles(root, new ArrayList<File>(), manager.searchIndex);
		query(manager, "inner");
		await(() -> listed(manager, "inner.txt") && !manager.searching);
		context(manager, "inner.txt", R.id.context_menu_move_to_folder);
		assertEquals(path("docs"), manager.currentDir);
	}

	/**
	 * The zip is written beside the folder as docs.zip, and its entries are named with a leading
	 * slash, relative to the folder.
	 */
	@Test
	public void createZipOfFolderBesideIt() throws Exception {
		SDManager manager = start();
		context(manager, "docs", R.id.context_menu_create_zip);
		runOperation(manager);
		try (ZipFile zip = new ZipFile(new File(root, "docs.zip"))) {
			assertEquals("inner", new String(zip.getInputStream(zip.getEntry("/inner.txt")).readAllBytes()));
		}
		assertTrue(listed(manager, "docs.zip"));
	}

	/**
	 * pack.zip exists before start, so it is listed. Its entries land under a folder named after
	 * the archive without .zip, keeping the x subfolder.
	 */
	@Test
	public void extractZipIntoFolderNamedAfterIt() throws Exception {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "pack.zip")))) {
			zip.putNextEntry(new ZipEntry("x/y.txt"));
			zip.write("yy".getBytes());
			zip.closeEntry();
		}
		SDManager manager = start();
		context(manager, "pack.zip", R.id.context_menu_extract_zip);
		assertTrue(runOperation(manager).getBooleanExtra("org.dallatra.sd.extra.SUCSESS", false));
		assertEquals("yy", read(new File(root, "pack/x/y.txt")));
		assertTrue(listed(manager, "pack"));
	}

	/**
	 * An empty shortcut name sends no broadcast. A named one broadcasts an install intent but
	 * deletes nothing yet; only running its inner intent through FileOperation removes a.txt and
	 * shows the toast.
	 */
	@Test
	public void deleteShortcutDeletesLaterButEmptyNameMakesNone() {
		SDManager manager = start();
		context(manager, "a.txt", R.id.context_menu_create_delete);
		answer("");
		assertTrue(shadowOf(manager.getApplication()).getBroadcastIntents().isEmpty());
		context(manager, "a.txt", R.id.context_menu_create_delete);
		answer("Delete a");
		Intent shortcut = lastBroadcast(manager);
		assertEquals("Delete a", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertTrue(new File(root, "a.txt").exists());
		runOperation((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
		assertFalse(new File(root, "a.txt").exists());
		assertEquals("Files deleted", toast());
	}

	/**
	 * For a folder the shortcut is a VIEW intent that reopens SDManager inside docs; for a file
	 * its data is the file's URI and its name is the file name.
	 */
	@Test
	public void launcherShortcutReopensFolderOrViewsFile() {
		SDManager manager = start();
		context(manager, "docs", R.id.context_menu_launch_shortcuts);
		Intent folder = lastBroadcast(manager).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_VIEW, folder.getAction());
		SDManager reopened = Robolectric.buildActivity(SDManager.class, folder).setup().get();
		assertEquals(path("docs"), reopened.currentDir);
		context(manager, "a.txt", R.id.context_menu_launch_shortcuts);
		Intent file = lastBroadcast(manager).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Uri.fromFile(new File(root, "a.txt")), file.getData());
		assertEquals("a.txt", lastBroadcast(manager).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}

	/**
	 * Sharing starts ACTION_SEND with the file's URI as EXTRA_STREAM.
	 */
	@Test
	public void shareSendsTheStream() {
		SDManager manager = start();
		context(manager, "b.jpg", R.id.context_menu_share);
		Intent send = shadowOf(manager).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(root, "b.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/**
	 * a.txt holds "aaaa", hence 4 bytes; only the prefix is checked because the date varies, and
	 * passing the message as the assertion text shows it on failure.
	 */
	@Test
	public void detailsShowPathSizePermissionsAndDate() {
		SDManager manager = start();
		context(manager, "a.txt", R.id.context_menu_details);
		String message = shadowOf(latestDialog()).getMessage().toString();
		assertTrue(message, message.startsWith("Path: " + path("a.txt") + "\nSize: 4 bytes\nPermissions: -rw\nModified: "));
	}
}
