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
		// item is relative to the watched directory; o is the absolute child path used as a
		// database and map key.
		String o = path + File.separator + item;
		File f = new File(o);

		if ((mask & FileObserver.CREATE) != 0) {
			if (f.isDirectory()) {
				ArrayList<File> directories = new ArrayList<File>();
				// The new subtree's contents are indexed, and old rows under the same prefix are
				// removed first, so repeated events do not leave duplicate rows.
				service.collectAll(f, directories);
				database.deleteByDirectory(o);
				database.insertFiles(directories);
				// The new folder gets a started watcher of its own, so events inside it are reported.
				DirectoryWatcher watcher = new DirectoryWatcher(service,
						this.context, f.getAbsolutePath());
				watcher.startWatching();
				service.watchers.put(o, watcher);
				Log.d("IndexService", "Create Dir Index= " + o);
			} else {	
				database.deleteByPath(o);
				database.insertFile(f);
				Log.d("IndexService", "Create File Index= " + o);
			}
		}

		if ((mask & FileObserver.DELETE) != 0) {
			Log.d("IndexService", "DELETE = " + o);
			database.deleteByPath(o);
			// After a delete the directory no longer exists, so its watcher marks it as one.
			if (service.watchers.containsKey(o)) {
				database.deleteByDirectory(o);
				((DirectoryWatcher) service.watchers
						.get(o)).stopWatching();
				service.watchers.remove(o);
				Log.d("IndexService", "Delete Dir Index= " + o);
			} else {
				Log.d("IndexService", "Delete File Index= " + o);
			}
		}


		if ((mask & FileObserver.MOVED_FROM) != 0) {
			Log.d("IndexService", "Move From = " + o);
			database.deleteByPath(o);
			// The moved directory is no longer at o, so its watcher marks it as one.
			if (service.watchers.containsKey(o)) {
				database.deleteByDirectory(o);
				((DirectoryWatcher) service.watchers
						.get(o)).stopWatching();
				service.watchers.remove(o);
			}
		}

		if ((mask & FileObserver.MOVED_TO) != 0) {
			Log.d("IndexService", "Move To = " + o);
			if (f.isDirectory()) {
				ArrayList<File> directories = new ArrayList<File>();
				service.collectAll(f, directories);
				database.deleteByDirectory(o);
				database.insertFiles(directories);
				DirectoryWatcher watcher = new DirectoryWatcher(service,
						context, o);
				watcher.startWatching();
				service.watchers.put(o, watcher);
			} else {
				database.deleteByPath(o);
				database.insertFile(f);
			}
		}
	}
}
