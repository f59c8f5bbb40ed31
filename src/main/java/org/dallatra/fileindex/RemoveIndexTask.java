/*
 * Clears the stored file index through a new FileIndexDatabase opened on the preference screen,
 * then closes that database.
 */
package org.dallatra.fileindex;

final class RemoveIndexTask implements Runnable {
	final ManagerPreerence preference;
	RemoveIndexTask(final ManagerPreerence preference) {
		this.preference = preference;
	}
  @Override
  public final void run() {
    FileIndexDatabase db = new FileIndexDatabase(this.preference);
    db.clearIndex();
    db.close();
  }
}
