/*
 * Runnable that shows a short toast with the info_opt_index string through ToastUtil, then
 * dismisses the dialog held by the shared ProgressDialogManager.
 */
package org.dallatra.fileindex;

import android.widget.Toast;

import org.dallatra.commons.util.ProgressDialogManager;
import org.dallatra.commons.util.ToastUtil;

final class ShowIndexToastTask implements Runnable {
    ShowIndexToastTask(ManagerPreerence pref) {
		preference = pref;
	}

	@Override
	public final void run() {
		// The progress dialog closes once the toast is queued.
		ToastUtil.show(Toast.makeText(preference, R.string.info_opt_index, Toast.LENGTH_SHORT));
        ProgressDialogManager.getInstance().dismiss();
    }

    final ManagerPreerence preference;
}
