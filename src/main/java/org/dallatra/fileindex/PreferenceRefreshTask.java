package org.dallatra.fileindex;

import org.dallatra.commons.util.ProgressDialogManager;

/**
 * Only dismisses the progress dialog shown while the preference work ran.
 */
final class PreferenceRefreshTask implements Runnable {
	final ManagerPreerence preference;
	PreferenceRefreshTask(final ManagerPreerence preference) {
		this.preference = preference;
	}
  @Override
  public final void run() {
    ProgressDialogManager.getInstance().dismiss();
  }
}
