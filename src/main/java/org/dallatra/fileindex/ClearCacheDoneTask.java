package org.dallatra.fileindex;

import org.dallatra.commons.util.ProgressDialogManager;

/**
 * Enables the clear-cache preference only while cache files exist, then closes the progress dialog.
 */
final class ClearCacheDoneTask implements Runnable {
    ClearCacheDoneTask(ManagerPreerence pref) {
		preference = pref;
	}

	@Override
	public final void run() {
    	preference.clearCachePref.setEnabled(preference.hasCacheFiles());
         ProgressDialogManager.getInstance().dismiss();
    }

    final ManagerPreerence preference;
}
