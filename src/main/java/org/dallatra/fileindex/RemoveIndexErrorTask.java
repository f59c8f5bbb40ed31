/*
 * Failure step for index removal. It only closes the shared progress dialog, leaving the
 * preference state as it was.
 */
package org.dallatra.fileindex;

import org.dallatra.commons.util.ProgressDialogManager;

final class RemoveIndexErrorTask implements Runnable {
	final ManagerPreerence preference;
	RemoveIndexErrorTask(final ManagerPreerence preference) {
		this.preference = preference;
	}
  @Override
  public final void run() {
    ProgressDialogManager.getInstance().dismiss();
  }
}
