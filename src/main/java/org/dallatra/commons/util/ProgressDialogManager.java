package org.dallatra.commons.util;

import android.app.ProgressDialog;

/**
 * Holds the one progress dialog that a background task closes when it ends.
 */
public final class ProgressDialogManager {
	private static final ProgressDialogManager instance = new ProgressDialogManager();
	private ProgressDialog dialog;

	public static ProgressDialogManager getInstance() {
		return instance;
	}

	public void setDialog(ProgressDialog dialog) {
		this.dialog = dialog;
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
