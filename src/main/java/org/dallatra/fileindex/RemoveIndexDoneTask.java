/*
 * Re-enables the remove-index preference only while indexManager.hasIndex() still reports an
 * index, then closes the shared progress dialog.
 */
package org.dallatra.fileindex;

import org.dallatra.commons.util.ProgressDialogManager;

final class RemoveIndexDoneTask implements Runnable {
	final ManagerPreerence preference;
	RemoveIndexDoneTask(final ManagerPreerence preference) {
		this.preference = preference;
	}
  @Override
  public final void run() {
    this.preference.removeIndexPref.setEnabled(this.preference.indexManager.hasIndex());
    ProgressDialogManager.getInstance().dismiss();
  }
}
