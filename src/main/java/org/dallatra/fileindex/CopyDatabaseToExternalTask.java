package org.dallatra.fileindex;

import java.io.File;
import java.io.IOException;

/**
 * Despite its name, this moves the database from the external files directory into the internal
 * database path and deletes the external copy.
 */
final class CopyDatabaseToExternalTask implements Runnable {
    CopyDatabaseToExternalTask(ManagerPreerence pref) {
		preference = pref;
	}

	@Override
	public final void run() {
    	try
    	{
    		FileIndexDatabase.moveFile(new File(preference.getExternalFilesDir(null),"file_index.db").getAbsolutePath(),
    				preference.getDatabasePath("file_index.db").getAbsolutePath());
    	}
    	catch(IOException ioe)
    	{
    		ioe.printStackTrace();
    	}
    }

    final ManagerPreerence preference;
}
