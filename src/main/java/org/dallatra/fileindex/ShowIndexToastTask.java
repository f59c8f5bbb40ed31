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
		// Duration 0 is Toast.LENGTH_SHORT. The monitor is told the task is finished once the
		// toast is queued.
		ToastUtil.show(Toast.makeText(preference, R.string.info_opt_index, 0));
        ProgressDialogManager.getInstance().dismiss();
    }

    final ManagerPreerence preference;
}
