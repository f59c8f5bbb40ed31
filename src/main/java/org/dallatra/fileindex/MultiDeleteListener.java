/*
 * Confirms deletion of every selected item. The paths go to FileOperation as a String array in the
 * FROM extra, with MULTI set to true to mark the array form. SDManager is set back to NORMAL mode
 * before the activity starts with request code 1.
 */
package org.dallatra.fileindex;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;

final class MultiDeleteListener implements DialogInterface.OnClickListener {
	final SDManager manager;

	MultiDeleteListener(final SDManager manager) {
		this.manager = manager;
	}

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    final ArrayList newFiles = this.manager.getSelectedPaths();
    final Intent intent = new Intent("org.dallatra.sd.DELETE");
    intent.setClass(this.manager, FileOperation.class);
    intent.putExtra("org.dallatra.sd.extra.MULTI", true);
    intent.putExtra("org.dallatra.sd.extra.FROM", (String[])newFiles.toArray(new String[newFiles.size()]));
    this.manager.setMode(SDManager.NORMAL);
    this.manager.startActivityForResult(intent, 1);

    dialog.dismiss();
  }
}
