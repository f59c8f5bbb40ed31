/*
 * Completion step after indexes are added. It closes the shared progress dialog held by
 * ProgressDialogManager, then shows a short success toast on SDManager.
 */
package org.dallatra.fileindex;

import android.widget.Toast;

import org.dallatra.commons.util.ProgressDialogManager;
import org.dallatra.commons.util.ToastUtil;

final class IndexAddedTask implements Runnable {
	final SDManager manager;

	IndexAddedTask(final SDManager manager) {
		this.manager = manager;
	}

  @Override
  public final void run() {
    ProgressDialogManager.getInstance().dismiss();
		ToastUtil.show(Toast.makeText(this.manager, R.string.info_add_indexes, Toast.LENGTH_SHORT));
  }
}
