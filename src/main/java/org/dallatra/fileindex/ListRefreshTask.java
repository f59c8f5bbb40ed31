/*
 * Closes the progress dialog, appends listDirectory(currentDir) to SDManager.files and redraws the
 * list. The list must be cleared beforehand, or entries repeat.
 */
package org.dallatra.fileindex;

import org.dallatra.commons.util.ProgressDialogManager;

final class ListRefreshTask implements Runnable {
	final SDManager manager;

	ListRefreshTask(final SDManager manager) {
		this.manager = manager;
	}

  @Override
  public final void run() {
    ProgressDialogManager.getInstance().dismiss();
    this.manager.files.addAll(this.manager.listDirectory(this.manager.currentDir));
    this.manager.adapter.notifyDataSetChanged();
  }
}
