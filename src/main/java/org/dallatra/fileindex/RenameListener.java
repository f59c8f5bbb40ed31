/*
 * Renames one file to the typed name inside its current parent folder. It then asks
 * MediaScannerConnection to scan the new path, so MediaStore learns about it. An empty name skips
 * the rename but still refreshes SDManager and closes the dialog.
 */
package org.dallatra.fileindex;

import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.dallatra.commons.util.StringUtil;
import org.dallatra.commons.util.ToastUtil;

final class RenameListener implements DialogInterface.OnClickListener {
	final SDManager manager;
	private final EditText input;
	private final FileEntry file;

	RenameListener(final SDManager manager, final EditText input, final FileEntry file) {
		this.manager = manager;
		this.input = input;
		this.file = file;
	}

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    if (!StringUtil.isEmpty(this.input.getText().toString())) {
      try {
        // The typed text is used as is, so a name such as sub/x.txt targets a subfolder and fails
        // unless that folder exists.
        final File newFile = new File(this.file.getFile().getParent() + File.separator + this.input.getText().toString());
        // A failed rename shows the error toast below and scans nothing.
        if (!this.file.getFile().renameTo(newFile)) {
          throw new IOException("Could not rename " + this.file.path);
        }
        MediaScannerConnection.scanFile(this.manager, new String[] { newFile.getAbsolutePath() }, null, null);
      } catch (final Exception e) {
        e.printStackTrace();
        ToastUtil.show(Toast.makeText(this.manager, R.string.error_rename, Toast.LENGTH_SHORT));
      }
    }
    // refresh runs in every case, including an empty name or a failure, so the list always shows
    // what is really on disk.
    this.manager.refresh();
    dialog.dismiss();
  }
}
