/*
 * Closes the dialog it is attached to and does nothing else; the button index passed in is
 * ignored.
 */
package org.dallatra.fileindex;

import android.content.DialogInterface;

final class IndexCancelListener implements DialogInterface.OnClickListener {
	final SDManager manager;

	IndexCancelListener(final SDManager manager) {
		this.manager = manager;
	}

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    dialog.dismiss();
  }
}
