package org.dallatra.fileindex;

import android.widget.Toast;

import org.dallatra.commons.util.ToastUtil;

/**
 * Stops the progress bar, reports success, returns to NORMAL mode and reloads the folder.
 */
final class ExtensionSuccessTask implements Runnable {
	final ExtensionChangeListener owner;

	ExtensionSuccessTask(final ExtensionChangeListener owner) {
		this.owner = owner;
	}

  @Override
  public final void run() {
    this.owner.manager.setProgressBarIndeterminate(false);
    ToastUtil.show(Toast.makeText(this.owner.manager, R.string.info_change_extension, Toast.LENGTH_SHORT));
    this.owner.manager.setMode(SDManager.NORMAL);
    this.owner.manager.refresh();
  }
}
