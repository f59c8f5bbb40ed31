package org.dallatra.fileindex;

import java.io.File;
import java.io.IOException;

/**
 * Moves the internal database into the external files directory and deletes the internal file.
 */
final class MoveDatabaseToExternalTask implements Runnable {
    MoveDatabaseToExternalTask(ManagerPreerence pref) {
		preference = pref;
	}

	@Override
	public final void run() {
    	try
    	{
    		FileIndexDatabase.moveFile(preference.getDatabasePath("file_index.db").getAbsolutePath(),
    				new File(preference.getExternalFilesDir(null),"file_index.db").getAbsolutePath());
    	}
    	catch(IOException ioe)
    	{
    		ioe.printStackTrace();
    	}
    }

    final ManagerPreerence preference;
}
