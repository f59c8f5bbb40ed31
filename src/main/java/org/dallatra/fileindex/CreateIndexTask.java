/*
 * Runnable that builds a FileIndexDatabase for the preference screen and calls createDatabase on
 * it.
 */
package org.dallatra.fileindex;

final class CreateIndexTask implements Runnable {
    CreateIndexTask(ManagerPreerence pref) {
		preference = pref;
	}

	@Override
	public final void run() {
        (new FileIndexDatabase(preference)).createDatabase();
    }

    final ManagerPreerence preference;
}
