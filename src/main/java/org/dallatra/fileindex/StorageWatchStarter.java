/*
 * Runnable that rebuilds the service's watcher map. It clears the map, has the service collect
 * directories under external storage, then creates, starts and stores one DirectoryWatcher per
 * directory, keyed by absolute path. The service also serves as each watcher's Context.
 */
package org.dallatra.fileindex;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

final class StorageWatchStarter implements Runnable {

	StorageWatchStarter(IndexService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.watchers.clear();
		ArrayList<File> directories = new ArrayList<File>(100000);

		// A StackOverflowError during collection is only logged; watchers are still started for
		// the directories already added to the list.
		try {
			service.collectFiltered(
					Environment.getExternalStorageDirectory(),
					directories);
		} catch (StackOverflowError e) {
			Log.d("IndexService", "errorWatching");
		}
		
		for (File file : directories) {
			
			DirectoryWatcher watcher = new DirectoryWatcher(service,
					service, file.getAbsolutePath());
			Log.d("IndexService", "startWatching -> "+file.getAbsolutePath());
			watcher.startWatching();
			service.watchers.put(file.getAbsolutePath(), watcher);			
		}
	}
	
	final IndexService service;
}
