package org.dallatra.fileindex;

import org.dallatra.commons.util.ProgressDialogManager;

/**
 * Only reports completion to the task monitor.
 */
final class ReloadPreferenceTask implements Runnable {
    ReloadPreferenceTask(ManagerPreerence pref) {
		preference = pref;
	}

	@Override
	public final void run() {
        ProgressDialogManager.getInstance().dismiss();
    }

    final ManagerPreerence preference;
}
