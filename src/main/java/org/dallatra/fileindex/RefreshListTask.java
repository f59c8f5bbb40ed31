package org.dallatra.fileindex;

import org.dallatra.commons.util.ProgressDialogManager;

/**
 * Only reports completion to the task monitor.
 */
final class RefreshListTask implements Runnable {
    RefreshListTask(ManagerPreerence pref) {
		preference = pref;
	}

	@Override
	public final void run() {
         ProgressDialogManager.getInstance().dismiss();
    }

    final ManagerPreerence preference;
}
