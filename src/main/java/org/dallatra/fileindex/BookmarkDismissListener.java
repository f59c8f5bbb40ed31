/*
 * Dialog button handler for the bookmarks screen that closes the dialog it is attached to,
 * whichever button was pressed.
 */
package org.dallatra.fileindex;

import android.content.DialogInterface;

final class BookmarkDismissListener implements DialogInterface.OnClickListener {
	final SDBookmarks bookmarks;

	BookmarkDismissListener(final SDBookmarks bookmarks) {
		this.bookmarks = bookmarks;
	}
  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    dialog.dismiss();
  }
}
