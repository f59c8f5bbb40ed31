/*
 * Runnable that only dismisses the given ProgressDialog; the ManagerPreerence it receives sits in
 * a package-visible field and run does not touch it.
 */
package org.dallatra.fileindex;

import android.app.ProgressDialog;

final class HideProgressDialogTask implements Runnable {

    HideProgressDialogTask(ManagerPreerence managerpreerence, ProgressDialog progressdialog) {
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
