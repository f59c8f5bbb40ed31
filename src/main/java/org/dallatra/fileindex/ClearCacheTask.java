/*
 * Runnable that deletes everything inside the preference screen's cache directory with Commons IO
 * and keeps the directory itself; an IOException is only printed, so the caller gets no failure
 * signal.
 */
package org.dallatra.fileindex;

import java.io.IOException;

import org.apache.commons.io.FileUtils;

final class ClearCacheTask implements Runnable {
    ClearCacheTask(ManagerPreerence pref) {
		preference = pref;
	}

	@Override
	public final void run() {
        try
        {
            FileUtils.cleanDirectory(preference.getCacheDir());
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }    }

    final ManagerPreerence preference;
}
