/*
 * Error step for index work. It dismisses the shared progress dialog first, then shows a short
 * error_index toast on the SDManager context.
 */
package org.dallatra.fileindex;

import android.widget.Toast;

import org.dallatra.commons.util.ProgressDialogManager;
import org.dallatra.commons.util.ToastUtil;

final class IndexErrorTask implements Runnable {
	final SDManager manager;

	IndexErrorTask(final SDManager manager) {
		this.manager = manager;
	}

	@Override
  public final void run() {
    ProgressDialogManager.getInstance().dismiss();
		ToastUtil.show(Toast.makeText(this.manager, R.string.error_index, Toast.LENGTH_SHORT));
  }
}
