package org.dallatra.fileindex;

import android.widget.Toast;

import org.dallatra.commons.util.TaskMonitor;
import org.dallatra.commons.util.ToastHelper;

final class ShowIndexToastTask implements Runnable {
    ShowIndexToastTask(ManagerPreerence pref) {
		preference = pref;
	}

	@Override
	public final void run() {
		// Duration 0 is Toast.LENGTH_SHORT. The monitor is told the task is finished once the
		// toast is queued.
		ToastHelper.show(Toast.makeText(preference, R.string.info_opt_index, 0));
        TaskMonitor.getInstance().taskFinished();
    }

    final ManagerPreerence preference;
}
