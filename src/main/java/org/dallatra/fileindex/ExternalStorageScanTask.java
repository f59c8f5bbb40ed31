/*
 * Passes the external storage root, a new list presized for 100000 entries and the manager's
 * searchIndex to SDManager.collectFiles.
 */
package org.dallatra.fileindex;

import android.os.Environment;

import java.util.ArrayList;

final class ExternalStorageScanTask implements Runnable {
	final SDManager manager;

	ExternalStorageScanTask(final SDManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		SDManager.collectFiles(Environment.getExternalStorageDirectory(), new ArrayList(100000), this.manager.searchIndex);
	}
}
