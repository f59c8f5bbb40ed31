/*
 * Runs the main file browser screen. It lists one directory of external storage as a grid or a
 * list, and lets the user sort, select, copy, cut, paste, rename, delete, zip, bookmark and make
 * launcher shortcuts; it also drives building a search index. loadDirectory is the hub: it refills
 * the shared files list from listDirectory, reapplies the per-folder sort mode and scroll
 * position, and rebuilds the action-bar path drop-down. File operations are packed into intents
 * for FileOperation, and their outcomes come back through onActivityResult by request code, which
 * then reloads the folder. Preferences are read in loadPreferences and partly written back in
 * onPause, while currentMode and each entry's selected flag decide which menu items
 * onPrepareOptionsMenu shows.
 */
package org.dallatra.fileindex;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.dallatra.commons.async.TaskRunner;
import org.dallatra.commons.util.BitmapUtil;
import org.dallatra.commons.util.ProgressDialogManager;
import org.dallatra.commons.util.StringUtil;
import org.dallatra.commons.util.ToastUtil;

public class SDManager extends Activity implements ActionBar.OnNavigationListener {
	private static final String TAG = "SD Manager";
	/**
	 * Ids for showDialog, handled in onCreateDialog. CHANGE (4) and INDEX (5) are also used as
	 * request codes for the zip and unzip activities, which onActivityResult handles as cases 4
	 * and 5.
	 */
	private static final int CREATE = 0;
	private static final int DELETE = 1;
	private static final int EXIT = 2;
	private static final int SORT = 3;
	private static final int CHANGE = 4;
	private static final int INDEX = 5;
	private static final int BOOKMARK = 7;
	/**
	 * Selection modes stored in currentMode; MULTI enables the menu items that act on the entries
	 * whose selected flag is set.
	 */
	public static final int NORMAL = 0;
	public static final int MULTI = 1;
	/**
	 * Static, so the mode is shared by every instance of this activity in the process and is not
	 * reset by creating a new one.
	 */
	public static int currentMode = NORMAL;
	/**
	 * Opened in onCreate and closed in onDestroy; it is also closed and opened anew when the
	 * settings screen returns (request code 3).
	 */
	FileIndexDatabase searchIndex;

	View searchProgress;

	View emptyView;

	/** Shows the entries as a grid. */
	private GridView gridView;

	/** Shows the entries as a list. */
	private ListView listView;

	/** Reference to Grid or List as currently shown. */
	AbsListView currentView;

	/**
	 * Kept from onCreateOptionsMenu so that setMode and onBackPressed can run onPrepareOptionsMenu
	 * again; those calls need the menu to exist already.
	 */
	Menu optionsMenu;

	FileListAdapter adapter;

	/**
	 * The home directory. By default the root of the external storage.
	 */
	private String homeDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath();

	/**
	 * The current directory to which the browser currently points. It can be
	 * restored at the next start.
	 */
	String currentDir = "";

	/**
	 * 0 is the grid, 1 a list with list_item rows, 2 a list with simple_list_item rows, as set up
	 * in setupAdapter; menu_switch cycles 0, 1, 2, 0.
	 */
	private int viewMode = 1;

	private int searchStartMode = 2;

	/** If true, hidden files are listed too. */
	private boolean showHidden = true;

	/** If true, search the current dir instead of the whole sd card. */
	boolean searchCurrentFolder = false;

	/**
	 * If true, then at a new start the last visited dir show always.
	 */
	private boolean restoreState = false;

	/**
	 * If true, renaming a file selects only its name without the extension.
	 */
	private boolean fileNameOnly = true;

	/** Default sortig for searches. **/
	int searchSortOrder = 0;

	/**
	 * The sort/order of files at load of directory. If -1 it does not sort.
	 */
	private int defaultSort = 7;

	boolean caseSensitive = false;

	/** The background color. */
	private int backgroundColor = Color.WHITE;

	/** The foreground color handed to the adapter. */
	private int foregroundColor = Color.BLACK;

	/** Dynamical drop down menu for fast navigation in current path. */
	private List navigationPaths = new ArrayList();

	/**
	 * Set when back is pressed during a search so the press is not lost; every back press clears
	 * it first, and clearBackPending clears it as well.
	 */
	boolean backPending = false;

	/**
	 * While true, onBackPressed only records the press in backPending and does nothing else.
	 */
	boolean searching = false;

	/** See settings. */
	private int portraitColumns = 4;

	/** See settings. */
	private int landscapeColumns = 5;

	/** The entries of the current directory. */
	ArrayList files = new ArrayList(1000);

	/** The position to select again for each folder. */
	Map scrollPositions = new HashMap();

	/** Related to each folder one entry to one sorted mode */
	private Map sortModes = new HashMap();

	/**
	 * The position of the entry the context menu was opened for.
	 */
	int selectedPosition = -1;

	/**
	 * The pending copy or cut operation.
	 */
	Intent clipboardIntent = null;

	/**
	 * In the multi selection this selected path's are used on communication
	 * with other activities and on threads to delete, copy, move, etc. files.
	 */
	public ArrayList selectedPaths = new ArrayList();

	/**
	 * sortFiles maps modes 0 to 7 onto these eight fields in declaration order, from
	 * nameAscComparator for 0 to typeDescComparator for 7.
	 */
	private final Comparator nameAscComparator = new FileComparatorByName(this);

	private final Comparator nameDescComparator = new NameDescIgnoreCaseComparator(
			this);

	private final Comparator dateAscComparator = new ModifiedTimeAscComparator(
			this);

	private final Comparator dateDescComparator = new ModifiedTimeDescComparator(
			this);

	private final Comparator sizeAscComparator = new SizeAscComparator(this);

	private final Comparator sizeDescComparator = new SizeDescComparator(this);

	private final Comparator typeAscComparator = new FilesFirstComparator(this);

	private final Comparator typeDescComparator = new DirsFirstComparator(this);

	/**
	 * Creates a dialog that asks for the name of a shortcut.
	 * 
	 * @param resTitle
	 *            The title of the dialog.
	 * @param mode
	 *            The operation of the shortcut.
	 * @return A new dialog.
	 */
	private Dialog createNameDialog(int resTitle, int mode) {
		// mode is passed to ShortcutConfirmListener together with the EditText, which the listener
		// reads on OK; the menus use 1 for copy, 2 for cut and 3 for delete.
		EditText editText = new EditText(this);
		editText.setSingleLine(true);
		return new AlertDialog.Builder(this).setTitle(resTitle)
				.setIcon(R.drawable.ic_file)
				.setMessage(R.string.title_shortcut_name).setView(editText)
				.setPositiveButton(android.R.string.ok,
						new ShortcutConfirmListener(this, editText, mode))
				.setNegativeButton(android.R.string.cancel,
						new DismissListener(this)).create();
	}

	/**
	 * Builds an intent that views the entry.
	 * 
	 * @param entry
	 * @return
	 */
	Intent buildViewIntent(FileEntry entry) {
		// The same intent serves as a launcher shortcut target and, with its action changed to
		// ACTION_SEND, for sharing.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		String mime = entry.getMimeType();
		if (StringUtil.isEmpty(mime)) {
			mime = "*/*";
		}
		// A content URI from the entry is preferred; only when it is empty does the intent fall
		// back to a file URI. Either way the same URI also goes into EXTRA_STREAM, which
		// ACTION_SEND receivers read when sharing.
		if (StringUtil.isEmpty(entry.getContentUri(this))) {
			Uri uri = Uri.fromFile(entry.getFile());
			i.setDataAndType(uri, mime);
			i.putExtra(Intent.EXTRA_STREAM, uri);
		} else {
			Uri uri = Uri.parse(entry.getContentUri(this));
			i.setDataAndType(uri, mime);
			i.putExtra(Intent.EXTRA_STREAM, uri);
		}
		return i;
	}

	/**
	 * Drops the cached icons so that every entry loads its icon again.
	 */
	private void clearIconCache() {
		// Thumbnails are rebuilt on the next getThumbnail call. The shared static folderIcon is
		// cleared too, because a custom folder icon is saved under one name for every folder.
		Iterator iter = files.iterator();
		while (iter.hasNext()) {
			((FileEntry) iter.next()).thumbnail = null;
		}
		FileEntry.folderIcon = null;
	}

	/**
	 * At orientation changing the amount of columns at the grid view must
	 * changed too. Here is where the amount will changed.
	 * 
	 * @param config
	 *            new available Configuration for actual orientation.
	 */
	private void updateColumns(Configuration config) {
		// Other orientations, such as square or undefined, leave the column count unchanged.
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			gridView.setNumColumns(portraitColumns);
		} else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			gridView.setNumColumns(landscapeColumns);
		}
	}

	public static final void collectFiles(File folder,
			ArrayList<File> filesBuffered, FileIndexDatabase indexDB) {
		// Walks the tree depth-first: folders and files go into the same buffer, and each folder
		// is recursed into right after it is added. A folder whose listFiles returns null, for
		// example one that cannot be read, is skipped silently.
		if (folder != null) {
			File[] files = folder.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
						filesBuffered.add(file);
						Log.d(TAG, "Added Dir : " + file.getAbsolutePath());
						collectFiles(file, filesBuffered, indexDB);
					} else {
						filesBuffered.add(file);
						Log.d(TAG, "Added file : " + file.getAbsolutePath());
						// Writes the buffer to the index once it is full.
						if (100000 <= filesBuffered.size()) {
							indexDB.insertFiles(filesBuffered);
							filesBuffered.clear();
						}
					}
				}
				// The buffer is flushed each time a folder's listing ends, so after a recursive
				// call returns it is empty and holds only the entries added since the last
				// subfolder finished. The 100000 limit is checked only after a file is added.
				if (!filesBuffered.isEmpty()) {
					indexDB.insertFiles(filesBuffered);
					filesBuffered.clear();
				}
			}
		}
	}

	/**
	 * Only flips the selected flag; callers must call adapter.notifyDataSetChanged to redraw.
	 */
	private void setAllSelected(boolean mode) {
		Iterator iter = files.iterator();
		while (iter.hasNext()) {
			((FileEntry) iter.next()).selected = mode;
		}
	}

	/**
	 * Replaces the previous selection; duplicates in the array are kept.
	 */
	private void setSelectedPaths(String[] selection) {
		selectedPaths.clear();
		for (String select : selection) {
			selectedPaths.add(select);
		}
	}

	/**
	 * Builds a fresh list on each call from the selected flags of the entries in files, in their
	 * current display order. For the menus these flags, not selectedPaths, decide what is
	 * selected.
	 */
	final ArrayList getSelectedPaths() {
		ArrayList paths = new ArrayList();
		for (FileEntry entry : (ArrayList<FileEntry>) files) {
			if (entry.selected) {
				paths.add(entry.path);
			}
		}
		return paths;
	}

	/**
	 * Sorts the files with the comparator of the given mode and remembers the
	 * mode for the current directory.
	 * 
	 * @param sortMode
	 */
	void sortFiles(int sortMode) {
		// Recorded before sorting so that loadDirectory reapplies it when this folder opens again.
		// A mode outside 0 to 7 is still stored but leaves the order from listDirectory.
		sortModes.put(currentDir, sortMode);
		switch (sortMode) {
		case 0:
			Collections.sort(files, nameAscComparator);
			break;
		case 1:
			Collections.sort(files, nameDescComparator);
			break;
		case 2:
			Collections.sort(files, dateAscComparator);
			break;
		case 3:
			Collections.sort(files, dateDescComparator);
			break;
		case 4:
			Collections.sort(files, sizeAscComparator);
			break;
		case 5:
			Collections.sort(files, sizeDescComparator);
			break;
		case 6:
			Collections.sort(files, typeAscComparator);
			break;
		case 7:
			Collections.sort(files, typeDescComparator);
			break;
		}
	}

	void loadDirectory(String path) {
		// Resets to the top first so the new folder does not open at the old folder's scroll
		// offset.
		if (!files.isEmpty()) {
			currentView.setSelection(0);
		}
		adapter.clear();
		currentDir = path;
		files.clear();
		// listDirectory also sets currentDir, repeating the assignment above.
		files.addAll(listDirectory(currentDir));
		updateDiskUsage();
		// A folder's own remembered sort wins over defaultSort; when there is neither (defaultSort
		// -1), entries stay in File.list order.
		if (sortModes.containsKey(path)) {
			sortFiles((Integer) sortModes.get(path));
		} else if (defaultSort != -1) {
			sortFiles(defaultSort);
		}
		adapter.notifyDataSetChanged();
		// A saved position is used only while it is still in range, since the folder may have
		// fewer entries than when it was stored.
		if (scrollPositions.containsKey(path)) {
			int index = (Integer) scrollPositions.get(path);
			if (index >= 0 && index < files.size()) {
				currentView.setSelection(index);
			}
		}
		// Builds the path drop-down from the current folder upward, ending at the external storage
		// root. Example: with root /mnt/sdcard and current folder /mnt/sdcard/DCIM/Camera the list
		// is that path, then /mnt/sdcard/DCIM, then /mnt/sdcard. For a folder outside the root,
		// the walk stops at the file system root, whose parent is null.
		String dir = currentDir;
		navigationPaths.clear();
		navigationPaths.add(currentDir);
		while (!dir.equals(Environment.getExternalStorageDirectory()
				.getAbsolutePath())) {
			if (new File(dir).getParentFile() != null) {
				navigationPaths.add((new File(dir)).getParentFile()
						.getAbsolutePath());
				dir = (new File(dir)).getParentFile().getAbsolutePath();
			} else {
				break;
			}
		}
		// Position 0 is always the current folder itself, which onNavigationItemSelected ignores.
		getActionBar().setListNavigationCallbacks(
				new ArrayAdapter<String>(this, R.layout.actionbar_list,
						navigationPaths), this);
	}

	/**
	 * Puts a single path into the selected paths, so that a single item is
	 * handled like a multiple selection.
	 * 
	 * @param path
	 */
	private void selectPath(String path) {
		selectedPaths.clear();
		selectedPaths.add(path);
	}

	/**
	 * True when a launcher asked this activity for a shortcut; in that case a chosen shortcut is
	 * returned as the activity result instead of being broadcast.
	 */
	final boolean isShortcutIntent() {
		final String action = getIntent().getAction();
		return Intent.ACTION_CREATE_SHORTCUT.equals(action);
	}

	private void loadPreferences() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Reads every setting into fields. This runs from onCreate and again after the settings
		// screen returns, so it also updates what is already on screen: adapter color, background
		// and grid columns.
		viewMode = prefs.getInt(getString(R.string.switch_key), 1);
		searchStartMode = prefs.getInt(getString(R.string.start_search_key),
				searchStartMode);
		portraitColumns = prefs.getInt(getString(R.string.columns_key),
				portraitColumns);
		landscapeColumns = prefs.getInt(getString(R.string.columns_land_key),
				landscapeColumns);
		showHidden = prefs.getBoolean(getString(R.string.show_hidden_key),
				true);
		searchCurrentFolder = prefs.getBoolean(
				getString(R.string.search_current_folder_key), false);
		restoreState = prefs.getBoolean(getString(R.string.restore_state_key),
				false);
		fileNameOnly = prefs.getBoolean(getString(R.string.file_name_only_key),
				true);
		homeDir = prefs.getString(getString(R.string.set_home_key), homeDir);
		// Sort settings are stored as strings and parsed with Integer.valueOf, so a missing key
		// gives -1 and a non-numeric value throws NumberFormatException.
		searchSortOrder = Integer.valueOf(prefs.getString(
				getString(R.string.search_sort_key), "-1"));
		defaultSort = Integer.valueOf(prefs.getString(
				getString(R.string.def_sort_key), "-1"));
		caseSensitive = prefs.getBoolean(getString(R.string.case_sensitive_key),
				false);
		backgroundColor = prefs.getInt(getString(R.string.background_color_key),
				backgroundColor);
		foregroundColor = prefs.getInt(getString(R.string.foreground_color_key),
				foregroundColor);
		// adapter is still null on the first call from onCreate, before setupAdapter creates it.
		if (adapter != null) {
			adapter.textColor = foregroundColor;
			adapter.notifyDataSetChanged();
		}
		findViewById(R.id.main_view).setBackgroundColor(backgroundColor);
		// With restore on, the last saved folder reopens if it still exists, otherwise the storage
		// root; with it off, every start opens homeDir. onCreate may still replace this folder for
		// a view intent.
		if (restoreState) {
			currentDir = prefs.getString(getString(R.string.dir_locatioin_key),
					"");
			if (StringUtil.isEmpty(currentDir)
					|| !(new File(currentDir)).exists()) {
				currentDir = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
			}
		} else {
			currentDir = homeDir;
		}
		// Automatic indexing starts IndexService unless its static running flag is already set;
		// turning the option off stops the service.
		boolean autoIndex = prefs.getBoolean(getString(R.string.auto_index_key),
				true);
		if (autoIndex) {
			if (!IndexService.running) {
				startService(new Intent(this, IndexService.class));
			}
		} else {
			stopService(new Intent(this, IndexService.class));
		}
		updateColumns(getResources().getConfiguration());
	}

	final void refresh() {
		loadDirectory(currentDir);
	}

	/**
	 * Shows the used space of the external storage as the window progress, or
	 * a warning if the storage is missing.
	 */
	final void updateDiskUsage() {
		// An unmounted card only shows a warning; the progress bar keeps its last value.
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			Log.d(TAG, "Has been removed SD Card.");
			ToastUtil.show(Toast.makeText(this, R.string.warning_removed_sd_card,
					Toast.LENGTH_SHORT));
		} else {
			try {
				setProgressBarIndeterminate(false);
				StatFs stats = new StatFs(Environment
						.getExternalStorageDirectory().getAbsolutePath());
				// The used fraction is scaled to 0..10000, the window progress range. Example:
				// 1000 blocks with 250 free gives 0.75 and progress 7500. With zero blocks the
				// division is 0.0/0.0, which is NaN and casts to 0.
				double d = (double) (stats.getBlockCount() - stats
						.getFreeBlocks())
						/ (double) stats.getBlockCount();
				setProgress((int) (10000 * d));
			} catch (IllegalArgumentException e) {
				Log.d(TAG, "Has been removed SD Card.");
				ToastUtil.show(Toast.makeText(this, R.string.warning_removed_sd_card,
						Toast.LENGTH_SHORT));
			}
		}
	}

	private void setupAdapter() {
		// currentView and adapter change together, and every adapter wraps the shared files list,
		// so switching views keeps the loaded entries.
		if (viewMode == 0) {
			currentView = gridView;
			gridView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			adapter = new FileListAdapter(this, R.layout.grid_item, files);
		} else if (viewMode == 1) {
			currentView = listView;
			listView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			adapter = new FileListAdapter(this, R.layout.list_item, files);
		} else if (viewMode == 2) {
			currentView = listView;
			listView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			adapter = new FileListAdapter(this, R.layout.simple_list_item, files);
		}
		adapter.textColor = foregroundColor;
		currentView.setAdapter(adapter);
		// Each switch registers the newly shown view for the context menu.
		registerForContextMenu(currentView);
	}

	/** Shows a progress dialog and creates the indexes in the background. */
	void createIndexes() {
		// The progress dialog is stored in the shared ProgressDialogManager rather than in a field, so
		// code outside this activity can reach it.
		ProgressDialogManager.getInstance().setDialog(
				ProgressDialog.show(this, null,
						getString(R.string.info_create_indexes)));
		TaskRunner.run(new ExternalStorageScanTask(this), new IndexAddedTask(this),
				new IndexErrorToastTask(this));
	}

	void clearClipboard() {
		clipboardIntent = null;
	}

	void clearBackPending() {
		backPending = false;
	}

	boolean isPickIntent() {
		return Intent.ACTION_PICK.equals(getIntent().getAction());
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// A window feature must be requested before setContentView, or the request throws;
		// updateDiskUsage draws into this progress bar.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.main);
		searchIndex = new FileIndexDatabase(this);
		gridView = (GridView) findViewById(R.id.grid);
		listView = (ListView) findViewById(R.id.list);
		searchProgress = findViewById(R.id.search_progress);
		emptyView = findViewById(R.id.empty);
		// Preferences load before setupAdapter because viewMode and foregroundColor decide which
		// adapter is built.
		loadPreferences();
		ItemClickListener listener = new ItemClickListener(this);
		ItemLongClickListener longClickListener = new ItemLongClickListener(this);
		gridView.setOnItemClickListener(listener);
		listView.setOnItemClickListener(listener);
		gridView.setOnItemLongClickListener(longClickListener);
		listView.setOnItemLongClickListener(longClickListener);
		setupAdapter();
		Intent intent = getIntent();
		String requestedDir;
		// A view intent carries a path string in EXTRA_STREAM, as built by the folder shortcut in
		// onContextItemSelected; a file path opens its parent folder.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			File f = new File(intent.getStringExtra(Intent.EXTRA_STREAM));
			if (f.isDirectory()) {
				requestedDir = f.getAbsolutePath();
			} else {
				requestedDir = f.getParent();
			}
			currentDir = requestedDir;
		}
		loadDirectory(currentDir);
		setProgressBarVisibility(true);
		updateDiskUsage();
		// The index prompt appears only when no index exists and InitState is still true, which
		// holds only until the flag is written false below, on the first start.
		if (!(searchIndex.hasIndex())) {
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
					"InitState", true)) {
				showDialog(INDEX);
			}
		}
		((AdView) findViewById(R.id.adView)).loadAd(new AdRequest());
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putBoolean("InitState", false).commit();
		final ActionBar ab = getActionBar();
		ab.setDisplayShowTitleEnabled(false);
		// List navigation shows the path drop-down that loadDirectory fills.
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_menu, menu);
		// Relies on selectedPosition having been set for the pressed entry before the menu is
		// built.
		FileEntry entry = (FileEntry) files.get(selectedPosition);
		menu.setHeaderIcon(new BitmapDrawable(getResources(), entry
				.getThumbnail(this)));
		menu.setHeaderTitle(entry.getName());
		// Files never get the create-zip item; folders lose extract and share.
		if (entry.getFile().isFile()) {
			menu.removeItem(R.id.context_menu_create_zip);
			// The extension of the path is lower-cased and looked up in
			// MimeTypeMap. An unknown result becomes an empty string, so the startsWith tests
			// below never see null.
			String extension = FilenameUtils
					.getExtension(entry.path).toLowerCase(Locale.ENGLISH);
			String mimeType = StringUtil
					.nullToEmpty(MimeTypeMap.getSingleton()
							.getMimeTypeFromExtension(extension));
			if (!"application/zip".equals(mimeType)) {
				menu.removeItem(R.id.context_menu_extract_zip);
			}
			// Images and videos lose the custom icon item.
			if (mimeType.startsWith("video/") || mimeType.startsWith("image/")) {
				menu.removeItem(R.id.context_menu_icon_set);
			}
		} else {
			menu.removeItem(R.id.context_menu_extract_zip);
			menu.removeItem(R.id.context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		AlertDialog dialog = null;
		switch (id) {
		case CREATE:
			final EditText nameView = new EditText(this);
			nameView.setSingleLine(true);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.title_creating_folder)
					.setIcon(FileEntry.getFolderIcon(this))
					.setMessage(R.string.message_folder_name)
					.setView(nameView)
					.setPositiveButton(android.R.string.ok,
							new NewFolderListener(this, nameView))
					.setNegativeButton(android.R.string.cancel,
							new ManagerNoopListener(this)).create();
			break;
		case DELETE:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.context_menu_delete)
					.setMessage(R.string.message_confirm_select_delelte)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok,
							new MultiDeleteListener(this))
					.setNegativeButton(android.R.string.cancel,
							new MultiDeleteDismissListener(this)).create();
			break;
		case EXIT:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.title_confirm)
					.setMessage(R.string.message_confirm_quit)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(android.R.string.ok,
							new ExitDismissListener(this))
					.setNegativeButton(android.R.string.cancel,
							new ExitCancelListener(this)).create();
			break;
		case SORT:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.menu_sort)
					.setItems(R.array.sort_names,
							new OptionClickListener(this)).create();
			break;
		case CHANGE:
			final EditText extView = new EditText(this);
			extView.setSelectAllOnFocus(true);
			extView.setSingleLine(true);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.menu_change_extention)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setView(extView)
					.setPositiveButton(
							android.R.string.ok,
							new ExtensionChangeListener(this, extView))
					.setNegativeButton(android.R.string.cancel,
							new ManagerDismissListener(this)).create();
			break;
		case INDEX:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.title_confirm)
					.setMessage(R.string.message_create_index)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(android.R.string.ok,
							new CreateIndexListener(this))
					.setNegativeButton(android.R.string.cancel,
							new IndexCancelListener(this)).create();
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		optionsMenu = menu;
		// The search view's collapse and query listeners both get this activity and are attached
		// each time the menu is created.
		SearchView sv = (SearchView) menu.findItem(R.id.menu_search)
				.getActionView();
		menu.findItem(R.id.menu_search).setOnActionExpandListener(new SearchCollapseListener(this));
		sv.setOnQueryTextListener(new QueryTextListener(this));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		searchIndex.close();
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Position 0 is the folder already shown, so picking it reloads nothing and reports the
		// event as unhandled.
		if (itemPosition == 0) {
			return false;
		}
		loadDirectory((String) navigationPaths.get(itemPosition));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_create_folders:
			showDialog(CREATE);
			break;
		case R.id.menu_set_as_home:
			// Only the field changes here; onPause writes it to the preferences.
			homeDir = currentDir;
			ToastUtil.show(Toast.makeText(this,
					getString(R.string.info_set_home, homeDir),
					Toast.LENGTH_SHORT));
			break;
		case R.id.menu_copy: {
			// Copy and cut store the selected entries in the clipboard intent with MULTI true,
			// copy them into selectedPaths and leave multi mode. With an empty selection nothing
			// happens.
			ArrayList paths = getSelectedPaths();
			if (!paths.isEmpty()) {
				String[] selected = (String[]) paths.toArray(new String[paths
						.size()]);
				clipboardIntent = new Intent(
						"org.dallatra.sd.COPY");
				clipboardIntent.setClass(this, FileOperation.class);
				clipboardIntent.putExtra(
						"org.dallatra.sd.extra.MULTI", true);
				clipboardIntent.putExtra(
						"org.dallatra.sd.extra.FROM", selected);
				setSelectedPaths(selected);
				setMode(NORMAL);
			}
			break;
		}
		case R.id.menu_cut: {
			ArrayList paths = getSelectedPaths();
			if (!paths.isEmpty()) {
				String[] selected = (String[]) paths.toArray(new String[paths
						.size()]);
				clipboardIntent = new Intent(
						"org.dallatra.sd.CUT");
				clipboardIntent.setClass(this, FileOperation.class);
				clipboardIntent.putExtra(
						"org.dallatra.sd.extra.MULTI", true);
				clipboardIntent.putExtra(
						"org.dallatra.sd.extra.FROM", selected);
				setSelectedPaths(selected);
				setMode(NORMAL);
			}
			break;
		}
		case R.id.menu_paste: {
			// The target is whichever folder is shown at paste time. FileOperation reports back
			// under request code 2, and the clipboard is emptied right after starting it.
			clipboardIntent.putExtra("org.dallatra.sd.extra.TO",
					currentDir);
			startActivityForResult(clipboardIntent, 2);
			selectedPaths.clear();
			clipboardIntent = null;
			break;
		}
		case R.id.menu_delete:
			showDialog(DELETE);
			break;
		case R.id.menu_create_copy:
			createNameDialog(R.string.menu_create_copy, 1).show();
			break;
		case R.id.menu_create_cut:
			createNameDialog(R.string.menu_create_cut, 2).show();
			break;
		case R.id.menu_bookmark: {
			// Only directories not yet bookmarked are added, with the path as both key and value.
			// Plain files in the selection are skipped, though the toast still appears.
			ArrayList paths = getSelectedPaths();
			SharedPreferences.Editor editor = SDBookmarks
					.getBookmarksPrefs(this).edit();
			for (String path : (ArrayList<String>) paths) {
				File bookmark = new File(path);
				if (!SDBookmarks.getBookmarksPrefs(this).contains(path)
						&& bookmark.isDirectory()) {
					editor.putString(path, path);
				}
			}
			editor.commit();
			SDBookmarks.clearCache();
			setMode(NORMAL);
			ToastUtil.show(Toast.makeText(this,
					R.string.info_add_bookmarks, Toast.LENGTH_SHORT));
			break;
		}
		case R.id.menu_change_extention:
			showDialog(CHANGE);
			break;
		case R.id.menu_home:
			// A missing home folder shows an error instead of loading an empty list.
			if (new File(homeDir).exists()) {
				loadDirectory(homeDir);
			} else {
				ToastUtil.show(Toast.makeText(this, R.string.error_home,
						Toast.LENGTH_SHORT));
			}
			break;
		case R.id.menu_show_bookmark:
			startActivityForResult(new Intent(this, SDBookmarks.class), BOOKMARK);
			break;
		case R.id.menu_sort:
			showDialog(SORT);
			break;
		case R.id.menu_select:
			setMode(MULTI);
			break;
		case R.id.menu_select_all:
			setAllSelected(true);
			adapter.notifyDataSetChanged();
			break;
		case R.id.menu_unselect_all:
			setAllSelected(false);
			adapter.notifyDataSetChanged();
			break;
		case R.id.menu_refresh:
			refresh();
			break;
		case R.id.menu_switch:
			if (viewMode == 0) {
				viewMode = 1;
			} else if (viewMode == 1) {
				viewMode = 2;
			} else {
				viewMode = 0;
			}
			setupAdapter();
			break;
		case R.id.menu_settings:
			// Settings return under code 3, which reloads preferences, refreshes the folder and
			// reopens the index database.
			startActivityForResult(new Intent(this, ManagerPreerence.class), 3);
			break;
		case R.id.menu_exit:
			// With a pending copy or cut, exit asks first so the clipboard is not dropped
			// unnoticed.
			if (clipboardIntent != null) {
				showDialog(EXIT);
			} else {
				finish();
			}
			break;
		case R.id.menu_about: {
			PackageInfo info = null;
			try {
				info = getPackageManager().getPackageInfo(getPackageName(),
						PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String about = getString(R.string.about_text, info.versionName);
			about += "\n" + getString(R.string.mail_address);
			Intent i = new Intent(this, InfoDialog.class);
			i.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, R.drawable.icon);
			i.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name));
			i.putExtra(Intent.EXTRA_TEXT, about);
			startActivity(i);
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		// Saved in onPause so that the view mode, the home folder and, if enabled, the last folder
		// survive the process ending.
		editor.putInt(getString(R.string.switch_key), viewMode);
		editor.putString(getString(R.string.set_home_key), homeDir);
		if (restoreState) {
			editor.putString(getString(R.string.dir_locatioin_key), currentDir);
		}
		editor.commit();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// NORMAL hides the entry actions and shows the edit group only while the clipboard holds
		// an operation; MULTI shows entry actions only when at least one entry is selected.
		if (currentMode == NORMAL) {
			if (clipboardIntent == null) {
				menu.findItem(R.id.menu_edit).setVisible(false);
				menu.findItem(R.id.menu_paste).setVisible(false);
				menu.findItem(R.id.menu_create_copy).setVisible(false);
				menu.findItem(R.id.menu_create_cut).setVisible(false);
			} else {
				menu.findItem(R.id.menu_edit).setVisible(true);
				menu.findItem(R.id.menu_paste).setVisible(true);
				// A clipboard set from the context menu has no MULTI extra, so it reaches the
				// action tests: copy shows only create-copy, cut only create-cut. Only an explicit
				// MULTI false hides both.
				if (clipboardIntent.hasExtra("org.dallatra.sd.extra.MULTI")
						&& !clipboardIntent.getBooleanExtra(
								"org.dallatra.sd.extra.MULTI", false)) {
					menu.findItem(R.id.menu_create_copy).setVisible(false);
					menu.findItem(R.id.menu_create_cut).setVisible(false);
				} else if ("org.dallatra.sd.COPY".equals(clipboardIntent
						.getAction())) {
					menu.findItem(R.id.menu_create_copy).setVisible(true);
					menu.findItem(R.id.menu_create_cut).setVisible(false);
				} else if ("org.dallatra.sd.CUT".equals(clipboardIntent
						.getAction())) {
					menu.findItem(R.id.menu_create_cut).setVisible(true);
					menu.findItem(R.id.menu_create_copy).setVisible(false);
				}
			}
			menu.findItem(R.id.menu_cut).setVisible(false);
			menu.findItem(R.id.menu_copy).setVisible(false);
			menu.findItem(R.id.menu_delete).setVisible(false);
			menu.findItem(R.id.menu_bookmark).setVisible(false);
			menu.findItem(R.id.menu_change_extention).setVisible(false);
			menu.findItem(R.id.menu_paste).setVisible(true);
			menu.findItem(R.id.menu_exit).setVisible(true);
			menu.findItem(R.id.menu_select).setVisible(true);
			menu.findItem(R.id.menu_search).setVisible(true);
			menu.findItem(R.id.menu_create_folders).setVisible(true);
			menu.findItem(R.id.menu_select_change).setVisible(false);
		} else if (currentMode == MULTI) {
			ArrayList paths = getSelectedPaths();
			if (paths.isEmpty()) {
				menu.findItem(R.id.menu_edit).setVisible(false);
				menu.findItem(R.id.menu_cut).setVisible(false);
				menu.findItem(R.id.menu_copy).setVisible(false);
				menu.findItem(R.id.menu_delete).setVisible(false);
				menu.findItem(R.id.menu_bookmark).setVisible(false);
				menu.findItem(R.id.menu_change_extention).setVisible(false);
			} else {
				menu.findItem(R.id.menu_edit).setVisible(true);
				menu.findItem(R.id.menu_cut).setVisible(true);
				menu.findItem(R.id.menu_copy).setVisible(true);
				menu.findItem(R.id.menu_delete).setVisible(true);
				menu.findItem(R.id.menu_bookmark).setVisible(true);
				menu.findItem(R.id.menu_change_extention).setVisible(true);
			}
			menu.findItem(R.id.menu_search).setVisible(true);
			menu.findItem(R.id.menu_create_folders).setVisible(true);
			menu.findItem(R.id.menu_select_change).setVisible(true);
			menu.findItem(R.id.menu_paste).setVisible(false);
			menu.findItem(R.id.menu_create_copy).setVisible(false);
			menu.findItem(R.id.menu_create_cut).setVisible(false);
			menu.findItem(R.id.menu_select).setVisible(false);
			menu.findItem(R.id.menu_exit).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Builds bare FileEntry objects holding only a path, in the order File.list returns. Names
	 * starting with a dot are dropped unless showHidden is set, and a path that is not a readable
	 * folder gives an empty list. As a side effect it sets currentDir.
	 */
	public final ArrayList listDirectory(String path) {
		ArrayList currentFiles = null;
		currentDir = path;
		File file = new File(path);
		String[] items = file.list();
		if (items == null) {
			currentFiles = new ArrayList();
		} else {
			currentFiles = new ArrayList(items.length);
			for (String s : items) {
				if (showHidden || !s.startsWith(".")) {
					FileEntry entry = new FileEntry();
					entry.path = path + File.separator + s;
					currentFiles.add(entry);
				}
			}
		}
		return currentFiles;
	}

	/**
	 * Switches between the normal mode and the multi selection mode. Entering
	 * the multi selection mode unselects all entries.
	 * 
	 * @param mode
	 *            NORMAL or MULTI.
	 */
	public final void setMode(int mode) {
		// Entering MULTI clears every selected flag so a new selection starts empty; NORMAL keeps
		// the flags as they are.
		switch (mode) {
		case NORMAL:
			break;
		case MULTI:
			setAllSelected(false);
			break;
		}
		currentMode = mode;
		// setMode needs onCreateOptionsMenu to have run first, since optionsMenu is passed
		// straight in.
		onPrepareOptionsMenu(optionsMenu);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, including a cancelled paste, whose clipboard
		// was already cleared.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Paste (2), delete (1), zip (4) and unzip (5) follow one pattern: on failure show the
			// matching error, adding the ERRORS text when present, then reload the folder either
			// way.
			case 2: {
				boolean success = data.getBooleanExtra(
						"org.dallatra.sd.extra.SUCSESS", false);
				if (!success) {
					if (data.hasExtra("org.dallatra.sd.extra.ERRORS")) {
						ToastUtil.show(Toast.makeText(
								this,
								getString(R.string.error_paste) + "\n"
										+ data.getStringExtra("org.dallatra.sd.extra.ERRORS"),
								Toast.LENGTH_SHORT));
					} else {
						ToastUtil.show(Toast.makeText(this, R.string.error_paste,
								Toast.LENGTH_SHORT));
					}
				}
				refresh();
				break;
			}
			case 1: {
				boolean success = data.getBooleanExtra(
						"org.dallatra.sd.extra.SUCSESS", false);
				if (!success) {
					if (data.hasExtra("org.dallatra.sd.extra.ERRORS")) {
						ToastUtil.show(Toast.makeText(
								this,
								getString(R.string.error_delete) + "\n"
										+ data.getStringExtra("org.dallatra.sd.extra.ERRORS"),
								Toast.LENGTH_SHORT));
					} else {
						ToastUtil.show(Toast.makeText(this, R.string.error_delete,
								Toast.LENGTH_SHORT));
					}
				}
				refresh();
				break;
			}
			// The BOOKMARK result opens the folder path picked in the bookmark list.
			case BOOKMARK:
				loadDirectory(data.getStringExtra("org.dallatra.sd.extra.PATH"));
				break;
			case 3: {
				// After the settings screen, preferences are reread, the folder shown is reloaded
				// and the index database is closed and opened anew.
				String shownDir = currentDir;
				loadPreferences();
				currentDir = shownDir;
				refresh();
				searchIndex.close();
				searchIndex = new FileIndexDatabase(this);
				break;
			}
			case 4:
				boolean success = data.getBooleanExtra(
						"org.dallatra.sd.extra.SUCSESS", false);
				if (!success) {
					if (data.hasExtra("org.dallatra.sd.extra.ERRORS")) {
						ToastUtil.show(Toast.makeText(
								this,
								getString(R.string.error_zip) + "\n"
										+ data.getStringExtra("org.dallatra.sd.extra.ERRORS"),
								Toast.LENGTH_SHORT));
					} else {
						ToastUtil.show(Toast.makeText(this, R.string.error_zip,
								Toast.LENGTH_SHORT));
					}
				}
				refresh();
				break;
			case 5: {
				success = data.getBooleanExtra("org.dallatra.sd.extra.SUCSESS",
						false);
				if (!success) {
					if (data.hasExtra("org.dallatra.sd.extra.ERRORS")) {
						ToastUtil.show(Toast.makeText(
								this,
								getString(R.string.error_unzip) + "\n"
										+ data.getStringExtra("org.dallatra.sd.extra.ERRORS"),
								Toast.LENGTH_SHORT));
					} else {
						ToastUtil.show(Toast.makeText(this, R.string.error_unzip,
								Toast.LENGTH_SHORT));
					}
				}
				refresh();
				break;
			}
			// The picked image arrives either as an EXTRA_STREAM extra or as the intent data. Each
			// branch loads the bitmap, saves it as an icon and then drops the cached icons so the
			// view picks it up; a missing or unloadable image only shows an error.
			case 6:
				Bitmap bitmap = null;
				// selectedPosition still points at the entry whose context menu started the pick.
				FileEntry dataEntry = (FileEntry) files.get(selectedPosition);
				if (data.hasExtra("android.intent.extra.STREAM")) {
					if (data.getExtras().get("android.intent.extra.STREAM") != null) {
						bitmap = BitmapUtil.load(
								this,
								Uri.parse(data.getExtras()
										.get("android.intent.extra.STREAM")
										.toString()));
						if (bitmap == null) {
							ToastUtil.show(Toast.makeText(this, R.string.error_get_icon,
									Toast.LENGTH_SHORT));
							return;
						}
					} else {
						ToastUtil.show(Toast.makeText(this, R.string.error_get_icon,
								Toast.LENGTH_SHORT));
						return;
					}
					try {
						if (dataEntry.getFile().isDirectory()) {
							// Every folder shares one saved icon name, so a custom folder icon
							// applies to all folders.
							BitmapUtil.saveIcon(this, bitmap,
									".org.dallatra.sd.Folder.png");
						} else {
							BitmapUtil.saveIcon(this,
									bitmap,
									FilenameUtils.getExtension(
											dataEntry.path)
											+ ".png");
						}
						clearIconCache();
						adapter.notifyDataSetChanged();
					} catch (IOException e) {
						ToastUtil.show(Toast.makeText(this, R.string.error_get_icon,
								Toast.LENGTH_SHORT));
						e.printStackTrace();
					}
				} else if (data.getData() != null) {
					bitmap = BitmapUtil.load(this, data.getData());
					if (bitmap == null) {
						ToastUtil.show(Toast.makeText(this, R.string.error_get_icon,
								Toast.LENGTH_SHORT));
						return;
					}
					try {
						if (dataEntry.getFile().isDirectory()) {
							BitmapUtil.saveIcon(this, bitmap,
									".org.dallatra.sd.Folder.png");
						} else {
							BitmapUtil.saveIcon(this,
									bitmap,
									FilenameUtils.getExtension(dataEntry.path)
											+ ".png");
						}
						clearIconCache();
						adapter.notifyDataSetChanged();
					} catch (IOException e) {
						ToastUtil.show(Toast.makeText(this, R.string.error_get_icon,
								Toast.LENGTH_SHORT));
						e.printStackTrace();
					}
				} else {
					ToastUtil.show(Toast.makeText(this, R.string.error_get_icon,
							Toast.LENGTH_SHORT));
					return;
				}
				break;
			default:
				return;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Cleared first so that only a press during a search leaves it set for the search code to
		// act on.
		backPending = false;
		if (searching) {
			backPending = true;
			return;
		}
		// Back in multi mode returns to NORMAL without clearing selections or leaving the folder.
		if (currentMode != NORMAL) {
			if (currentMode == MULTI) {
				currentMode = NORMAL;
				onPrepareOptionsMenu(optionsMenu);
				adapter.notifyDataSetChanged();
			} else {
				setMode(NORMAL);
			}
		} else {
			// At the storage root, or at the file system root for a folder outside it, back exits,
			// asking first if a copy or cut is pending; anywhere else it opens the parent folder.
			if (Environment.getExternalStorageDirectory().getAbsolutePath()
					.equals(currentDir) || new File(currentDir).getParent() == null) {
				if (clipboardIntent != null) {
					showDialog(EXIT);
				} else {
					finish();
				}
			} else {
				currentDir = new File(currentDir).getParent();
				loadDirectory(currentDir);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Runs only for configuration changes the activity handles itself; the grid columns follow
		// the new orientation.
		updateColumns(newConfig);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Every action works on the entry whose context menu was opened, found at
		// selectedPosition.
		final FileEntry entry = (FileEntry) files.get(selectedPosition);
		switch (item.getItemId()) {
		case R.id.context_menu_delete:
			new AlertDialog.Builder(this)
					.setTitle(R.string.context_menu_delete)
					.setMessage(
							getString(R.string.message_confirm_delelte,
									entry.path))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok,
							new DeleteClickListener(this, entry))
					.setNegativeButton(android.R.string.cancel,
							new ManagerCancelListener(this)).create().show();
			break;
		// Shows the same ProgressDialogManager dialog as createIndexes and hands the job to TaskRunner
		// with its success and error tasks.
		case R.id.context_menu_add_index:
			ProgressDialogManager
					.getInstance()
					.setDialog(ProgressDialog.show(this, null,
									getString(R.string.info_create_indexes)));
			TaskRunner.run(new AddIndexRunnable(this, entry),
					new IndexAddedTask(this), new IndexErrorTask(this));
			break;
		case R.id.context_menu_icon_set:
			// The picked image comes back under request code 6.
			Intent startImageChooser = new Intent(Intent.ACTION_PICK);
			startImageChooser.setType("image/*");
			startImageChooser.addCategory(Intent.CATEGORY_DEFAULT);
			startActivityForResult(startImageChooser, 6);
			break;
		case R.id.context_menu_add_bookmark: {
			// Bookmarks are keyed by absolute path, so an existing key means this entry is already
			// bookmarked.
			if (SDBookmarks.getBookmarksPrefs(this).contains(entry.getFile().getAbsolutePath())) {
				ToastUtil.show(Toast.makeText(this,
						getString(R.string.info_has_bookmark, entry.getFile().getAbsolutePath()), Toast.LENGTH_SHORT));
			} else {
				SDBookmarks.getBookmarksPrefs(this).edit()
						.putString(entry.getFile().getAbsolutePath(), entry.getFile().getAbsolutePath()).commit();
				SDBookmarks.clearCache();
				ToastUtil.show(Toast.makeText(this, getString(R.string.info_add_bookmark, entry.getFile().getAbsolutePath()),
						Toast.LENGTH_SHORT));
			}
			break;
		}
		case R.id.context_menu_copy:
			// A single-entry clipboard stores FROM as one string and has no MULTI extra, unlike
			// the menu copy, which stores an array.
			clipboardIntent = new Intent("org.dallatra.sd.COPY");
			clipboardIntent.setClass(this, FileOperation.class);
			clipboardIntent.putExtra("org.dallatra.sd.extra.FROM",
					entry.path);
			selectPath(entry.path);
			setMode(NORMAL);
			break;
		case R.id.context_menu_cut:
			clipboardIntent = new Intent("org.dallatra.sd.CUT");
			clipboardIntent.setClass(this, FileOperation.class);
			clipboardIntent.putExtra("org.dallatra.sd.extra.FROM",
					entry.path);
			selectPath(entry.path);
			setMode(NORMAL);
			break;
		case R.id.context_menu_rename:
			final EditText nameView = new EditText(this);
			nameView.setSingleLine(true);
			nameView.setText(entry.getFile().getName());
			// When fileNameOnly is set, files keep the extension out of the initial selection.
			// Example: photo.jpg selects 0 to 5, the word photo; .nomedia has its dot at 0, so
			// nothing is selected; a name without a dot is selected whole.
			if (!fileNameOnly || entry.getFile().isDirectory()) {
				nameView.selectAll();
			} else {
				int dot = nameView.getText().toString().lastIndexOf(".");
				if (dot != -1) {
					nameView.setSelection(0, dot);
				} else {
					nameView.selectAll();
				}
			}
			new AlertDialog.Builder(this)
					.setTitle(R.string.context_menu_rename)
					.setIcon(
							new BitmapDrawable(getResources(), entry
									.getThumbnail(this)))
					.setMessage(
							entry.getFile().isDirectory() ? R.string.message_folder_name
									: R.string.message_file_name)
					.setView(nameView)
					.setPositiveButton(android.R.string.ok,
							new RenameListener(this, nameView, entry))
					.setNegativeButton(android.R.string.cancel,
							new RenameCancelListener(this)).create().show();
			break;
		case R.id.context_menu_move_to_folder:
			// Opens the folder that contains the entry and leaves multi mode.
			loadDirectory(entry.getFile().getParent());
			setMode(NORMAL);
			break;
		case R.id.context_menu_create_zip:
			Intent zip = new Intent("org.dallatra.sd.ZIP");
			zip.setClass(this, FileOperation.class);
			zip.putExtra("org.dallatra.sd.extra.FROM", entry.path);
			// CHANGE is 4 here and INDEX below is 5, matching the zip and unzip cases in
			// onActivityResult.
			startActivityForResult(zip, CHANGE);
			break;
		case R.id.context_menu_extract_zip:
			Intent unzip = new Intent("org.dallatra.sd.UNZIP");
			unzip.setClass(this, FileOperation.class);
			unzip.putExtra("org.dallatra.sd.extra.FROM", entry.path);
			startActivityForResult(unzip, INDEX);
			break;
		case R.id.context_menu_create_delete:
			createNameDialog(R.string.menu_create_delete, 3).show();
			break;
		case R.id.context_menu_launch_shortcuts:
			Intent shortcut = new Intent();
			// Folders get a shortcut that reopens this activity with a view intent, which onCreate
			// turns into the start folder; files get the viewing intent from buildViewIntent.
			if (entry.getFile().isDirectory()) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.putExtra(Intent.EXTRA_STREAM, entry.path);
				i.setClass(this, SDManager.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, entry
						.getThumbnail(this));
			} else {
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
						buildViewIntent(entry));
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON,
						entry.getThumbnail(this));
			}
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, entry.getName());
			// When the activity was started to create a shortcut, the result goes back to the
			// caller and the activity finishes; otherwise the shortcut is broadcast to the
			// launcher with the INSTALL_SHORTCUT action.
			if (isShortcutIntent()) {
				setResult(RESULT_OK, shortcut);
				finish();
			} else {
				shortcut
						.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
				sendBroadcast(shortcut);
			}
			break;
		case R.id.context_menu_share:
			// Sharing reuses the view intent with ACTION_SEND, so EXTRA_STREAM already carries the
			// URI.
			startActivity(buildViewIntent(entry).setAction(Intent.ACTION_SEND));
			break;
		case R.id.context_menu_details:
			// The message shows the path, the size for display, the permissions and the
			// modified date.
			new AlertDialog.Builder(this)
					.setTitle(R.string.title_details)
					.setMessage(
							getString(R.string.message_details, entry.path, FileUtils
									.byteCountToDisplaySize(entry.getSize()), entry.getPermissions(),
									entry.getModifiedDate()))
					.setIcon(
							new BitmapDrawable(getResources(), entry
									.getThumbnail(this)))
					.setPositiveButton(android.R.string.ok,
							new ManagerCloseListener(this)).create().show();
			break;
		}
		return super.onContextItemSelected(item);
	}
}
