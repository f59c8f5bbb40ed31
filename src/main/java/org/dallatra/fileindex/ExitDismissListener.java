/*
 * Closes its dialog first and then finishes the SDManager activity, so this button leaves that
 * screen.
 */
package org.dallatra.fileindex;

import android.content.DialogInterface;

final class ExitDismissListener implements DialogInterface.OnClickListener {
	final SDManager manager;

	ExitDismissListener(final SDManager manager) {
		this.manager = manager;
	}

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    dialog.dismiss();
    this.manager.finish();
  }
}
