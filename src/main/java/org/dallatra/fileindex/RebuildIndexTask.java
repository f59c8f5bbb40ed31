/*
 * Runnable that empties the index table, then passes the external storage root, a list presized to
 * 100000 entries and the open database to SDManager.collectFiles, and finally closes the database.
 */
package org.dallatra.fileindex;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

final class RebuildIndexTask implements Runnable {
    RebuildIndexTask(ManagerPreerence pref) {
		preference = pref;
	}

	@Override
	public final void run() {
    	FileIndexDatabase database = (new FileIndexDatabase(preference));
        database.clearIndex();
        ArrayList<File> list = new ArrayList<File>(100000);
        SDManager.collectFiles(Environment.getExternalStorageDirectory(), list, database);
        database.close();
    }

    final ManagerPreerence preference;
}
