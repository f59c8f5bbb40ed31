/*
 * Performs the same two steps as IndexErrorTask in the opposite order: the short error_index toast
 * is shown on SDManager, then the shared progress dialog is dismissed.
 */
package org.dallatra.fileindex;

import android.widget.Toast;

import org.dallatra.commons.util.ProgressDialogManager;
import org.dallatra.commons.util.ToastUtil;

final class IndexErrorToastTask implements Runnable {
	final SDManager manager;

	IndexErrorToastTask(final SDManager manager) {
		this.manager = manager;
	}

  @Override
  public final void run() {
    ToastUtil.show(Toast.makeText(this.manager, R.string.error_index, Toast.LENGTH_SHORT));
    ProgressDialogManager.getInstance().dismiss();
  }
}
