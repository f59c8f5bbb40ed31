/*
 * Runnable whose run only dismisses the ProgressDialog it was given; the ManagerPreerence passed
 * in is kept in a package-visible field and not touched by run.
 */
package org.dallatra.fileindex;

import android.app.ProgressDialog;

final class HideProgressDialogAfterEnableTask implements Runnable {

    HideProgressDialogAfterEnableTask(ManagerPreerence managerpreerence, ProgressDialog progressdialog) {
		super();
		this.preference = managerpreerence;
		this.dialog = progressdialog;
	}

	@Override
	public final void run() {
    	dialog.dismiss();
    }

    final ManagerPreerence preference;
    private final ProgressDialog dialog;
}
