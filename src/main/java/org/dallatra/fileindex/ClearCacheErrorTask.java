/*
 * Runnable that only dismisses the dialog held by the shared ProgressDialogManager instance.
 */
package org.dallatra.fileindex;

import org.dallatra.commons.util.ProgressDialogManager;

/**
 * Only closes the progress dialog.
 */
final class ClearCacheErrorTask implements Runnable {
    ClearCacheErrorTask(ManagerPreerence pref) {
		preference = pref;
	}

	@Override
	public final void run() {
         ProgressDialogManager.getInstance().dismiss();
    }

    final ManagerPreerence preference;
}
