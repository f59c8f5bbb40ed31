/*
 * Dismisses its dialog whichever button triggered it, leaving SDManager and its current mode
 * unchanged.
 */
package org.dallatra.fileindex;

import android.content.DialogInterface;

final class ManagerDismissListener implements DialogInterface.OnClickListener {
	final SDManager manager;

	ManagerDismissListener(final SDManager manager) {
		this.manager = manager;
	}

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    dialog.dismiss();
  }
}
