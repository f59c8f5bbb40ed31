/*
 * Confirms deletion of one file. It starts FileOperation with the DELETE action and the file's
 * path as a single String in the FROM extra, then closes the dialog.
 */
package org.dallatra.fileindex;

import android.content.DialogInterface;
import android.content.Intent;

final class DeleteClickListener implements DialogInterface.OnClickListener {
	private final FileEntry file;
	final SDManager manager;

	DeleteClickListener(final SDManager manager, final FileEntry file) {
		this.manager = manager;
		this.file = file;
	}

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    final Intent intent = new Intent("org.dallatra.sd.DELETE");
    intent.setClass(this.manager, FileOperation.class);
    intent.putExtra("org.dallatra.sd.extra.FROM", this.file.path);

    // Request code 1 is what SDManager receives back with the operation's result.
    this.manager.startActivityForResult(intent, 1);
    dialog.dismiss();
  }
}
