/*
 * Removes one bookmark. Its key is deleted from the bookmark preferences with a synchronous
 * commit, and the entry is dropped from the adapter. The list is then redrawn explicitly, and the
 * bookmark cache is cleared.
 */
package org.dallatra.fileindex;

import android.content.DialogInterface;

final class BookmarkRemoveListener implements DialogInterface.OnClickListener {
	final SDBookmarks bookmarks;
	private final Bookmark bookmark;

	BookmarkRemoveListener(final SDBookmarks bookmarks, final Bookmark bookmark) {
		this.bookmarks = bookmarks;
		this.bookmark = bookmark;
	}
  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    SDBookmarks.getBookmarksPrefs(this.bookmarks).edit().remove(this.bookmark.key).commit();
    bookmarks.adapter.remove(this.bookmark);
    bookmarks.adapter.notifyDataSetChanged();
    SDBookmarks.clearCache();
  }
}
