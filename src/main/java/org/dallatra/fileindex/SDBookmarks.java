/*
 * A list of saved bookmarks, each a key and a path from a private shared-preferences file, shown
 * by the last segment of the path. Tapping an existing path returns it to the caller; tapping a
 * missing one asks whether to remove it. The context menu deletes the selected entry from both the
 * store and the adapter. The store and the built list are held statically, so the list lives
 * across activity instances until clearCache or a delete drops it.
 */
package org.dallatra.fileindex;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

public class SDBookmarks
extends ListActivity
{
	/**
	 * Opened once, with the context given on first use, and reused after that.
	 */
	private static SharedPreferences bookmarksPrefs = null;
	private static ArrayList cachedBookmarks = null;
	public static final SharedPreferences getBookmarksPrefs(Context context)
	{
		if(bookmarksPrefs == null)
			bookmarksPrefs = context.getSharedPreferences("bookmarks", MODE_PRIVATE);
		return bookmarksPrefs;
	}
	public static final void clearCache()
	{
		cachedBookmarks = null;
	}
	/**
	 * Builds the list once from every stored entry, in the map's order, and keeps it until the
	 * cache is cleared.
	 */
	private static ArrayList loadBookmarks(Context context)
	{
		if(cachedBookmarks == null)
		{
			ArrayList result = new ArrayList();
			SharedPreferences preferences = getBookmarksPrefs(context);
			Map all = preferences.getAll();
			for(Object key : all.keySet())
			{
				Bookmark bookmark = new Bookmark();
				bookmark.key = (String)key;
				bookmark.path = preferences.getString((String)key, "");
				bookmark.name = FilenameUtils.getName(bookmark.path);
				result.add(bookmark);
			}
			return cachedBookmarks = result;
		}
		else
			return cachedBookmarks;
	}
	/**
	 * Set by onListItemClick and read by the context menu; it stays -1 until something sets it.
	 */
	int selectedPosition = -1;
	BookmarkAdapter adapter;
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.context_menu_delete:
				// Removes the key from storage, then the item from the adapter, and drops the
				// cache so the next load reads the store again.
				Bookmark bookmark = (Bookmark)adapter.getItem(selectedPosition);
				getBookmarksPrefs(this).edit().remove(bookmark.key).commit();
				adapter.remove(bookmark);
				adapter.notifyDataSetChanged();
				cachedBookmarks = null;
				break;
		}
		return super.onContextItemSelected(item);
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.bookmarks);
		getWindow().setFeatureDrawableResource(android.view.Window.FEATURE_LEFT_ICON, R.drawable.ic_menu_bookmark);
		adapter = new BookmarkAdapter(this, loadBookmarks(this));
		setListAdapter(adapter);
		registerForContextMenu(getListView());
		getListView().setOnItemLongClickListener(new BookmarkLongClickListener(this));
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		getMenuInflater().inflate(R.menu.bookmark_context_menu, menu);
		menu.setHeaderTitle(((Bookmark)adapter.getItem(selectedPosition)).name);
		menu.setHeaderIcon(FileEntry.getFolderIcon(this));
	}
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id)
	{
		String path = ((Bookmark)adapter.getItem(position)).path;
		selectedPosition = position;
		// A missing path opens a dialog; both button handlers receive this activity, and the OK
		// handler also receives the bookmark.
		if(!new File(path).exists())
		{
			final Bookmark bookmark = (Bookmark)adapter.getItem(selectedPosition);
			AlertDialog.Builder builder =
					new AlertDialog.Builder(this)
					.setMessage(getString(R.string.warning_delete_bookmarks, bookmark.path))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok, new BookmarkRemoveListener(this, bookmark))
					.setNegativeButton(android.R.string.cancel, new BookmarkDismissListener(this));
			builder.create().show();
		}
		else
		{
			Intent intent = new Intent();
			intent.putExtra("org.dallatra.sd.extra.PATH", path);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
