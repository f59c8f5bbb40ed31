/*
 * Creates a folder named by the dialog text inside SDManager.currentDir, switches to NORMAL mode
 * and reloads the listing. An empty name only closes the dialog.
 */
package org.dallatra.fileindex;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

import org.dallatra.commons.util.StringUtil;

final class NewFolderListener implements DialogInterface.OnClickListener {
	private final EditText nameInput;
	final SDManager manager;

	NewFolderListener(final SDManager manager, final EditText nameInput) {
		this.manager = manager;
		this.nameInput = nameInput;
	}

  @Override
  public final void onClick(final DialogInterface dialog, final int position) {
    if (StringUtil.isEmpty(this.nameInput.getText().toString())) {
      dialog.dismiss();
			return;
		}

    // currentDir moves to the new folder only when it was made or is already there.
    final File folder = new File(this.manager.currentDir + File.separator + this.nameInput.getText().toString());
    // mkdir makes a single level only, so a name like a/b succeeds only when a already exists. Any
    // other failure reloads the unchanged current directory.
    if (folder.mkdir() || folder.isDirectory()) {
      this.manager.currentDir = folder.getPath();
    }
    SDManager.currentMode = SDManager.NORMAL;
    this.manager.loadDirectory(this.manager.currentDir);
    dialog.dismiss();
  }
}
