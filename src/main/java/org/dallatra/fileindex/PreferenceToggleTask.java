package org.dallatra.fileindex;

import org.dallatra.commons.util.ProgressDialogManager;

/**
 * Enables the remove-index preference only while an index exists, then closes the progress dialog.
 */
final class PreferenceToggleTask implements Runnable {
	final ManagerPreerence preference;
	PreferenceToggleTask(final ManagerPreerence preference) {
		this.preference = preference;
	}
  @Override
  public final void run() {
    this.preference.removeIndexPref.setEnabled(this.preference.indexManager.hasIndex());
    ProgressDialogManager.getInstance().dismiss();
  }
}
