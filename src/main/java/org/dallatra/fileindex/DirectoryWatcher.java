package org.dallatra.fileindex;

import android.content.Context;
import android.os.FileObserver;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps the index in step with one directory: creates, deletes and moves of its direct children
 * update rows and the service's watcher map.
 */
final class DirectoryWatcher extends FileObserver {
	final IndexService service;
	public String path;
	private Context context;
	private FileIndexDatabase database;

	public DirectoryWatcher(IndexService service, Context context, String path) {
		super(path, CREATE | DELETE | MOVED_FROM | MOVED_TO);
		this.service = service;
		this.context = context;
		/*Get the info about internal or external database*/
		this.database = new FileIndexDatabase(context);
		this.path = path;
	}

	@Override
	public final void onEvent(int mask, String item) {
		// item is relative to the watched directory; childPath is the absolute child path used as
		// a database and map key.
		String childPath = path + File.separator + item;
		File f = new File(childPath);

		if ((mask & FileObserver.CREATE) != 0) {
			if (f.isDirectory()) {
				ArrayList<File> directories = new ArrayList<File>();
				// The new subtree's contents are indexed, and old rows under the same prefix are
				// removed first, so repeated events do not leave duplicate rows.
				service.collectAll(f, directories);
				database.deleteByDirectory(childPath);
				database.insertFiles(directories);
				// The new folder gets a started watcher of its own, so events inside it are reported.
				DirectoryWatcher watcher = new DirectoryWatcher(service,
						this.context, f.getAbsolutePath());
				watcher.startWatching();
				service.watchers.put(childPath, watcher);
				Log.d("IndexService", "Create Dir Index= " + childPath);
			} else {	
				database.deleteByPath(childPath);
				database.insertFile(f);
				Log.d("IndexService", "Create File Index= " + childPath);
			}
		}

		if ((mask & FileObserver.DELETE) != 0) {
			Log.d("IndexService", "DELETE = " + childPath);
			database.deleteByPath(childPath);
			// After a delete the directory no longer exists, so its watcher marks it as one.
			if (service.watchers.containsKey(childPath)) {
				database.deleteByDirectory(childPath);
				((DirectoryWatcher) service.watchers
						.get(childPath)).stopWatching();
				service.watchers.remove(childPath);
				Log.d("IndexService", "Delete Dir Index= " + childPath);
			} else {
				Log.d("IndexService", "Delete File Index= " + childPath);
			}
		}


		if ((mask & FileObserver.MOVED_FROM) != 0) {
			Log.d("IndexService", "Move From = " + childPath);
			database.deleteByPath(childPath);
			// The moved directory is no longer at childPath, so its watcher marks it as one.
			if (service.watchers.containsKey(childPath)) {
				database.deleteByDirectory(childPath);
				((DirectoryWatcher) service.watchers
						.get(childPath)).stopWatching();
				service.watchers.remove(childPath);
			}
		}

		if ((mask & FileObserver.MOVED_TO) != 0) {
			Log.d("IndexService", "Move To = " + childPath);
			if (f.isDirectory()) {
				ArrayList<File> directories = new ArrayList<File>();
				service.collectAll(f, directories);
				database.deleteByDirectory(childPath);
				database.insertFiles(directories);
				DirectoryWatcher watcher = new DirectoryWatcher(service,
						context, childPath);
				watcher.startWatching();
				service.watchers.put(childPath, watcher);
			} else {
				database.deleteByPath(childPath);
				database.insertFile(f);
			}
		}
	}
}
