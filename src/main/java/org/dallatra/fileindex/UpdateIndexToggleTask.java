package org.dallatra.fileindex;

import org.dallatra.commons.util.ProgressDialogManager;

/**
 * Enables the clear-cache preference only while cache files exist, then marks the task finished.
 */
final class UpdateIndexToggleTask implements Runnable {
    UpdateIndexToggleTask(ManagerPreerence pref) {
		preference = pref;
	}

	@Override
	public final void run() {
    	preference.clearCachePref.setEnabled(preference.hasCacheFiles());
         ProgressDialogManager.getInstance().dismiss();
    }

    final ManagerPreerence preference;
}
