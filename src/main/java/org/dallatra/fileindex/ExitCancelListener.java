/*
 * Closes its dialog and leaves the SDManager activity running; ExitDismissListener is the variant
 * that also finishes it.
 */
package org.dallatra.fileindex;

import android.content.DialogInterface;

final class ExitCancelListener implements DialogInterface.OnClickListener {
	final SDManager manager;

	ExitCancelListener(final SDManager manager) {
		this.manager = manager;
	}

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    dialog.dismiss();
  }
}
