/*
 * Records the long-pressed row in SDBookmarks.selectedPosition, so later handlers know which
 * bookmark it was. It returns false, leaving the long press unconsumed so further handling can
 * still run.
 */
package org.dallatra.fileindex;

import android.view.View;
import android.widget.AdapterView;

final class BookmarkLongClickListener implements AdapterView.OnItemLongClickListener {
	final SDBookmarks bookmarks;

	BookmarkLongClickListener(final SDBookmarks bookmarks) {
		this.bookmarks = bookmarks;
	}
  @Override
  public final boolean onItemLongClick(final AdapterView parent, final View view, final int position, final long id) {
		this.bookmarks.selectedPosition = position;
		return false;
  }
}
