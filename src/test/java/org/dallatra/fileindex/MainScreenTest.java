/*
 * Drives SDManager through Robolectric much as a user would. Each test starts the screen over the
 * storage root, which holds a.txt, b.jpg and the folder docs with inner.txt. It then taps rows,
 * picks menu items or answers dialogs, and checks the current folder, the listed rows, started
 * intents, toasts and saved preferences. File work is run through runOperation, and background
 * work is waited on with await before anything is checked. Preferences written before a start, and
 * those saved on pause, go through the default store that prefs() returns.
 */
package org.dallatra.fileindex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

public class MainScreenTest extends AppTest {
	/** The action bar's used-space and search progress bar. */
	private static ProgressBar windowProgress(SDManager manager) {
		// Finds the window's horizontal progress bar by the platform id name progress_horizontal,
		// since that bar belongs to the decor view rather than the activity's own layout.
		return (ProgressBar) manager.getWindow().getDecorView()
				.findViewById(manager.getResources().getIdentifier("progress_horizontal", "id", "android"));
	}

	private SharedPreferences prefs() {
		// This is the application's default store, which SDManager reads at start and writes on
		// pause in these tests.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void firstStartListsHomeAndBuildsIndexOnOk() {
		// Registers 1000 blocks for the root with 250 available, so 750 of 1000 are used. On the
		// window progress scale of 0 to 10000 that is 7500, the value checked below.
		ShadowStatFs.registerStats(root, 1000, 250, 250);
		SDManager manager = Robolectric.buildActivity(SDManager.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		assertEquals(root.getAbsolutePath(), manager.currentDir);
		assertEquals(3, manager.currentView.getChildCount());
		assertEquals(7500, windowProgress(manager).getProgress());
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, manager.getActionBar().getNavigationMode());
		// On a first start with no index the screen asks to build one. OK starts the build, the
		// toast marks its end, and after that the nested inner.txt is found.
		AlertDialog dialog = latestDialog();
		assertEquals("There is no search index yet. Create it now?", shadowOf(dialog).getMessage());
		ok();
		await(() -> "Index created".equals(toast()));
		assertEquals(1, manager.searchIndex.searchFiles("inner", "0", false).size());
	}

	@Test
	public void cancelOnFirstStartOnlyClosesAndIsNotAskedAgain() {
		SDManager manager = start();
		assertFalse(latestDialog().isShowing());
		assertFalse(manager.searchIndex.hasIndex());
		// A second activity on the same preferences checks that declining is remembered rather
		// than asked on each start.
		Robolectric.buildActivity(SDManager.class).setup();
		assertFalse(latestDialog().isShowing());
	}

	@Test
	public void tapFolderOpensItAndBackReturnsThenFinishes() {
		SDManager manager = start();
		tap(manager, "docs");
		assertEquals(path("docs"), manager.currentDir);
		assertTrue(listed(manager, "inner.txt"));
		// Leaving a folder stores the scroll position of the folder left, keyed by its absolute
		// path.
		assertTrue(manager.scrollPositions.containsKey(root.getAbsolutePath()));
		manager.onBackPressed();
		assertEquals(root.getAbsolutePath(), manager.currentDir);
		assertTrue(listed(manager, "docs"));
		// Back at the storage root finishes the screen instead of going up further.
		manager.onBackPressed();
		assertTrue(manager.isFinishing());
		// Started by a view intent whose stream extra is the filesystem root, the screen has no
		// parent to return to, so the first back finishes it.
		SDManager outside = start(new Intent(Intent.ACTION_VIEW).putExtra(Intent.EXTRA_STREAM, File.separator));
		outside.onBackPressed();
		assertTrue(outside.isFinishing());
	}

	@Test
	public void backAtRootAsksFirstWhenCopyIsPending() {
		SDManager manager = start();
		// A copy picked from a row's context menu stays pending, which turns back at the root into
		// a question; the negative button keeps the screen open.
		context(manager, "a.txt", R.id.context_menu_copy);
		manager.onBackPressed();
		assertFalse(manager.isFinishing());
		assertEquals("A copy or move is pending. Quit anyway?", shadowOf(latestDialog()).getMessage());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(manager.isFinishing());
	}

	@Test
	public void tapFileStartsViewIntentWithItsType() {
		SDManager manager = start();
		tap(manager, "a.txt");
		Intent view = shadowOf(manager).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertEquals(Uri.fromFile(new File(root, "a.txt")), view.getData());
	}

	@Test
	public void tapFileWithNoAppToasts() {
		SDManager manager = start();
		// With activity checking on, Robolectric throws ActivityNotFoundException for an intent
		// that no activity resolves, and the screen reports this as a toast.
		shadowOf(manager.getApplication()).checkActivities(true);
		tap(manager, "a.txt");
		assertEquals("No app can open this file", toast());
	}

	@Test
	public void pickModeReturnsTheFile() {
		// In pick mode a tapped file becomes the result instead of being opened, with its MIME
		// type set on the result intent.
		SDManager manager = start(new Intent(Intent.ACTION_PICK));
		tap(manager, "b.jpg");
		assertTrue(manager.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
		assertEquals("image/jpeg", shadowOf(manager).getResultIntent().getType());
	}

	@Test
	public void pathDropDownOpensAncestor() {
		SDManager manager = start();
		tap(manager, "docs");
		// Inside docs the drop-down has two entries, the folder itself and the root above it;
		// entry 1 is the root.
		assertEquals(2, manager.getActionBar().getNavigationItemCount());
		assertTrue(manager.onNavigationItemSelected(1, 1));
		assertEquals(root.getAbsolutePath(), manager.currentDir);
	}

	@Test
	public void setAsHomeThenHomeOpensItAndPauseSavesIt() {
		ActivityController<SDManager> controller = Robolectric.buildActivity(SDManager.class).setup();
		SDManager manager = controller.get();
		tap(manager, "docs");
		// The home is set while docs is shown. Going back first proves that home jumps there from
		// elsewhere, and pausing stores the path under set_home.
		menu(manager, R.id.menu_set_as_home);
		manager.onBackPressed();
		menu(manager, R.id.menu_home);
		assertEquals(path("docs"), manager.currentDir);
		controller.pause();
		assertEquals(path("docs"), prefs().getString("set_home", null));
	}

	@Test
	public void homeThatIsGoneToasts() {
		SDManager manager = start();
		menu(manager, R.id.menu_home);
		tap(manager, "docs");
		menu(manager, R.id.menu_set_as_home);
		// The home still points at docs after that folder is deleted, so the home item has nothing
		// to open.
		FileUtils.deleteQuietly(new File(root, "docs"));
		menu(manager, R.id.menu_home);
		assertEquals("The home folder is gone", toast());
	}

	@Test
	public void refreshListsNewFiles() throws Exception {
		SDManager manager = start();
		write(new File(root, "new.txt"), "n");
		menu(manager, R.id.menu_refresh);
		assertTrue(listed(manager, "new.txt"));
	}

	@Test
	public void switchCyclesViewsAndPauseSavesIt() {
		ActivityController<SDManager> controller = Robolectric.buildActivity(SDManager.class).setup();
		SDManager manager = controller.get();
		// Two presses of the switch item reach the grid, which pause stores as view 0. The grid
		// shows the same three entries.
		menu(manager, R.id.menu_switch);
		menu(manager, R.id.menu_switch);
		assertTrue(manager.currentView instanceof GridView);
		assertEquals(3, manager.currentView.getAdapter().getCount());
		controller.pause();
		assertEquals(0, prefs().getInt("switch_view", -1));
	}

	@Test
	public void sortDialogSortsAndFolderKeepsItsOrder() {
		SDManager manager = start();
		menu(manager, R.id.menu_sort);
		// Item 1 of the sort dialog puts the folder first and a.txt last of the three. The same
		// order must still hold after opening docs and coming back.
		shadowOf(latestDialog()).clickOnItem(1);
		assertEquals(0, position(manager, "docs"));
		assertEquals(2, position(manager, "a.txt"));
		tap(manager, "docs");
		manager.onBackPressed();
		assertEquals(0, position(manager, "docs"));
		assertEquals(2, position(manager, "a.txt"));
	}

	@Test
	public void newFolderIsMadeAndOpenedButEmptyNameDoesNothing() {
		SDManager manager = start();
		menu(manager, R.id.menu_create_folders);
		// An empty name leaves the current folder as it is; a real name creates the folder and
		// opens it.
		answer("");
		assertEquals(root.getAbsolutePath(), manager.currentDir);
		menu(manager, R.id.menu_create_folders);
		answer("fresh");
		assertTrue(new File(root, "fresh").isDirectory());
		assertEquals(path("fresh"), manager.currentDir);
	}

	@Test
	public void multiSelectTogglesAndMenuFollowsSelection() {
		SDManager manager = start();
		Menu options = shadowOf(manager).getOptionsMenu();
		menu(manager, R.id.menu_select);
		// currentMode is static, so the mode is read off the class. The delete item stays hidden
		// until something is selected.
		assertEquals(SDManager.MULTI, SDManager.currentMode);
		assertFalse(options.findItem(R.id.menu_delete).isVisible());
		tap(manager, "a.txt");
		assertEquals(1, manager.getSelectedPaths().size());
		assertTrue(options.findItem(R.id.menu_delete).isVisible());
		tap(manager, "a.txt");
		assertEquals(0, manager.getSelectedPaths().size());
		menu(manager, R.id.menu_select_all);
		assertEquals(3, manager.getSelectedPaths().size());
		menu(manager, R.id.menu_unselect_all);
		assertEquals(0, manager.getSelectedPaths().size());
		// Back in multi-select mode only returns to normal mode and does not leave the folder.
		manager.onBackPressed();
		assertEquals(SDManager.NORMAL, SDManager.currentMode);
		assertEquals(root.getAbsolutePath(), manager.currentDir);
	}

	/**
	 * Starts the screen, enters multi-select mode and taps each name once. A name given twice
	 * would be tapped twice and so end up unselected.
	 */
	private SDManager select(String... names) {
		SDManager manager = start();
		menu(manager, R.id.menu_select);
		for (String name : names) {
			tap(manager, name);
		}
		return manager;
	}

	@Test
	public void copySelectionThenPasteIntoShownFolder() {
		SDManager manager = select("a.txt", "b.jpg");
		menu(manager, R.id.menu_copy);
		tap(manager, "docs");
		menu(manager, R.id.menu_paste);
		// runOperation returns the result intent of the paste. Copying keeps the sources, and the
		// shown folder docs then lists the pasted file.
		Intent result = runOperation(manager);
		assertTrue(result.getBooleanExtra("org.dallatra.sd.extra.SUCSESS", false));
		assertTrue(new File(root, "docs/a.txt").exists());
		assertTrue(new File(root, "docs/b.jpg").exists());
		assertTrue(new File(root, "a.txt").exists());
		assertTrue(listed(manager, "b.jpg"));
	}

	@Test
	public void pasteOfVanishedFileToasts() {
		SDManager manager = select("a.txt");
		menu(manager, R.id.menu_cut);
		// The source is deleted after the cut but before the paste, so the paste fails and the
		// toast lists the missing path followed by a newline.
		new File(root, "a.txt").delete();
		menu(manager, R.id.menu_paste);
		runOperation(manager);
		assertEquals("Could not paste\n" + path("a.txt") + "\n", toast());
	}

	@Test
	public void deleteSelectionAfterConfirm() {
		SDManager manager = select("a.txt", "docs");
		menu(manager, R.id.menu_delete);
		ok();
		// Deleting a.txt and docs from the three root entries leaves only b.jpg listed.
		runOperation(manager);
		assertFalse(new File(root, "a.txt").exists());
		assertFalse(new File(root, "docs").exists());
		assertEquals(1, manager.files.size());
	}

	@Test
	public void bookmarkSelectionKeepsOnlyFolders() {
		SDManager manager = select("a.txt", "docs");
		menu(manager, R.id.menu_bookmark);
		SharedPreferences bookmarks = SDBookmarks.getBookmarksPrefs(manager);
		assertTrue(bookmarks.contains(path("docs")));
		assertFalse(bookmarks.contains(path("a.txt")));
		assertEquals("Bookmarks added", toast());
	}

	@Test
	public void changeExtensionOfSelectionInBackground() {
		SDManager manager = select("a.txt", "docs");
		menu(manager, R.id.menu_change_extention);
		// The new extension md turns a.txt into a.md while the folder docs keeps its name. The
		// work runs in the background, so the toast is awaited first.
		answer("md");
		await(() -> "Extensions changed".equals(toast()));
		assertTrue(listed(manager, "a.md"));
		assertTrue(new File(root, "a.md").exists());
		assertTrue(new File(root, "docs").isDirectory());
	}

	@Test
	public void copyShortcutRunsThePendingCopyLater() {
		SDManager manager = select("a.txt");
		menu(manager, R.id.menu_copy);
		tap(manager, "docs");
		menu(manager, R.id.menu_create_copy);
		answer("Copy a");
		// The shortcut goes out as the launcher's install broadcast, and the pending copy moves
		// into it, clearing clipboardIntent. Running the intent it carries performs the copy
		// later.
		Intent broadcast = shadowOf(manager.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcast.getAction());
		assertEquals("Copy a", broadcast.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertNull(manager.clipboardIntent);
		runOperation((Intent) broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
		assertTrue(new File(root, "docs/a.txt").exists());
		assertEquals("Files copied", toast());
	}

	@Test
	public void cutShortcutForCreateShortcutIsTheResultButEmptyNameMakesNone() {
		// Under ACTION_CREATE_SHORTCUT the shortcut becomes the activity's result instead of a
		// broadcast, and an empty name creates nothing and keeps the screen open.
		SDManager manager = start(new Intent(Intent.ACTION_CREATE_SHORTCUT));
		context(manager, "a.txt", R.id.context_menu_cut);
		menu(manager, R.id.menu_create_cut);
		answer("");
		assertFalse(manager.isFinishing());
		menu(manager, R.id.menu_create_cut);
		answer("Move a");
		assertTrue(manager.isFinishing());
		Intent shortcut = shadowOf(manager).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("org.dallatra.sd.CUT", shortcut.getAction());
		assertTrue(shadowOf(manager.getApplication()).getBroadcastIntents().isEmpty());
	}

	@Test
	public void bookmarkPickedInListOpens() {
		SDManager manager = start();
		menu(manager, R.id.menu_show_bookmark);
		Intent request = shadowOf(manager).getNextStartedActivityForResult().intent;
		assertEquals(SDBookmarks.class.getName(), request.getComponent().getClassName());
		shadowOf(manager).receiveResult(request, Activity.RESULT_OK,
				new Intent().putExtra("org.dallatra.sd.extra.PATH", path("docs")));
		assertEquals(path("docs"), manager.currentDir);
		assertTrue(listed(manager, "inner.txt"));
	}

	@Test
	public void settingsReturnRereadsSettings() throws Exception {
		write(new File(root, ".hidden"), "h");
		SDManager manager = start();
		assertTrue(listed(manager, ".hidden"));
		menu(manager, R.id.menu_settings);
		Intent request = shadowOf(manager).getNextStartedActivityForResult().intent;
		// The settings screen is built from the intent the main screen sent. Hidden files are
		// turned off while it is open, and feeding its result back makes the main screen reread
		// that setting.
		ManagerPreerence settings = Robolectric.buildActivity(ManagerPreerence.class, request).setup().get();
		prefs().edit().putBoolean("show_hidden", false).commit();
		settings.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		shadowOf(manager).receiveResult(request, Activity.RESULT_OK, null);
		assertFalse(listed(manager, ".hidden"));
	}

	@Test
	public void exitFinishesAndAsksFirstWhenCutIsPending() {
		SDManager manager = start();
		context(manager, "a.txt", R.id.context_menu_cut);
		menu(manager, R.id.menu_exit);
		assertFalse(manager.isFinishing());
		ok();
		assertTrue(manager.isFinishing());
		SDManager plain = start();
		menu(plain, R.id.menu_exit);
		assertTrue(plain.isFinishing());
	}

	@Test
	public void aboutShowsNameVersionAndMail() {
		SDManager manager = start();
		menu(manager, R.id.menu_about);
		InfoDialog info = Robolectric.buildActivity(InfoDialog.class, shadowOf(manager).getNextStartedActivity()).setup().get();
		assertEquals("SD Manager", info.getTitle().toString());
		assertEquals("SD Manager, version 1.0\ninfo@dallatra.org",
				((TextView) info.findViewById(R.id.about)).getText().toString());
	}

	private SDManager startIndexed() {
		SDManager manager = start();
		// Fills the index with every file under the storage root before any search runs.
		SDManager.collectFiles(root, new ArrayList<File>(), manager.searchIndex);
		return manager;
	}

	@Test
	public void searchListsIndexMatchesAndClosingListsFolderAgain() {
		SDManager manager = startIndexed();
		// The upper-case query still finds inner.txt, and while results show, only matches are
		// listed. Collapsing the search item lists the folder again.
		query(manager, "INNER");
		await(() -> listed(manager, "inner.txt") && !manager.searching);
		assertEquals(1, manager.files.size());
		shadowOf(manager).getOptionsMenu().findItem(R.id.menu_search).collapseActionView();
		assertTrue(listed(manager, "a.txt"));
		assertFalse(listed(manager, "inner.txt"));
	}

	@Test
	public void searchInCurrentFolderIsCaseSensitiveWhenSet() {
		// Searching only the current folder and case-sensitively, A.T matches nothing and a.t
		// matches a.txt. inner matches nothing because inner.txt lies in docs.
		prefs().edit().putBoolean("search_current_folder", true).putBoolean("case_sensitive", true).commit();
		SDManager manager = startIndexed();
		query(manager, "A.T");
		await(() -> !manager.searching && manager.emptyView.isShown());
		query(manager, "a.t");
		await(() -> listed(manager, "a.txt"));
		query(manager, "inner");
		await(() -> !manager.searching && manager.files.isEmpty());
	}

	@Test
	public void backWhileSearchingStopsTheSearch() {
		SDManager manager = startIndexed();
		// A write transaction is held on the index while the query starts and is ended only after
		// back is pressed. Back during the search shows the progress bar, sets backPending and
		// leads to a cancel toast rather than finishing the screen.
		SQLiteDatabase db = manager.searchIndex.getWritableDatabase();
		db.beginTransaction();
		query(manager, "txt");
		await(() -> manager.searching);
		assertEquals(View.VISIBLE, windowProgress(manager).getVisibility());
		manager.onBackPressed();
		assertTrue(manager.backPending);
		db.endTransaction();
		await(() -> "Search cancelled".equals(toast()));
		assertFalse(manager.isFinishing());
	}
	@Test
	public void startReadsRestoreDefaultSortAndAutomaticIndexing() {
		// With restore_state on and def_sort 1, the start sorts as sort item 1 does and, with
		// auto_index unset, starts IndexService. After pausing in docs and turning auto_index off,
		// the next start opens docs and stops the service.
		prefs().edit().putBoolean("restore_state", true).putString("def_sort", "1").commit();
		ActivityController<SDManager> controller = Robolectric.buildActivity(SDManager.class).setup();
		SDManager manager = controller.get();
		assertEquals(IndexService.class.getName(),
				shadowOf(manager.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals(0, position(manager, "docs"));
		assertEquals(2, position(manager, "a.txt"));
		tap(manager, "docs");
		controller.pause();
		prefs().edit().putBoolean("auto_index", false).commit();
		SDManager again = start();
		assertEquals(path("docs"), again.currentDir);
		assertEquals(IndexService.class.getName(),
				shadowOf(again.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void searchResultsFollowTheSearchSort() {
		prefs().edit().putString("search_sort", "1").commit();
		SDManager manager = start();
		ArrayList<File> indexed = new ArrayList<File>();
		indexed.add(new File(root, "a.txt"));
		indexed.add(new File(root, "docs/inner.txt"));
		// Only a.txt and docs/inner.txt are indexed, so txt gives two results, and search_sort 1
		// puts inner.txt first.
		manager.searchIndex.insertFiles(indexed);
		query(manager, "txt");
		await(() -> manager.files.size() == 2 && !manager.searching);
		assertEquals(0, position(manager, "inner.txt"));
	}
	@Test
	public void wholeIndexSearchFromSubfolderPagesThroughAllMatches() throws Exception {
		SDManager manager = start();
		ArrayList<File> indexed = new ArrayList<File>();
		// 150 matching files are written into the root and indexed, and then the query runs from
		// docs. All 150 must be listed, so results come from the whole index across its pages, not
		// from the folder shown.
		for (int i = 0; i < 150; i++) {
			indexed.add(write(new File(root, "many" + i + ".log"), ""));
		}
		manager.searchIndex.insertFiles(indexed);
		tap(manager, "docs");
		query(manager, "many");
		await(() -> !manager.files.isEmpty() && !manager.searching);
		assertEquals(150, manager.files.size());
	}
}
