package org.dallatra.fileindex;

import android.util.Log;
import android.widget.Toast;

import org.dallatra.commons.util.ToastUtil;

/**
 * Stops the progress bar, logs the target extension, shows an error toast and reloads the folder.
 */
final class ExtensionErrorTask implements Runnable {
	final ExtensionChangeListener owner;
	private final String newExtension;

	ExtensionErrorTask(final ExtensionChangeListener owner, final String newExt) {
		this.owner = owner;
		this.newExtension = newExt;
	}

	@Override
  public final void run() {
	  this.owner.manager.setProgressBarIndeterminate(false);
    Log.e("SD Manager", "Error Rename. => " + this.newExtension);
    ToastUtil.show(Toast.makeText(this.owner.manager, R.string.error_change_extension, Toast.LENGTH_SHORT));
  	// refresh also updates the disk usage.
  	owner.manager.refresh();
  }
}
