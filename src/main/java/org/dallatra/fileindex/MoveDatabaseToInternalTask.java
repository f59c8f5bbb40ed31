package org.dallatra.fileindex;

import java.io.File;
import java.io.IOException;

/**
 * Moves the database from the external files directory into the internal database path and
 * deletes the external copy.
 */
final class MoveDatabaseToInternalTask implements Runnable {
    MoveDatabaseToInternalTask(ManagerPreerence pref) {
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
