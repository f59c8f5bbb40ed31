/*
 * Runnable that stores false under the given preference's key in the default shared preferences,
 * asks the screen to refresh through updateMovePref, then dismisses the given progress dialog.
 */
package org.dallatra.fileindex;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

final class DisableMoveIndexTask implements Runnable {

    DisableMoveIndexTask(ManagerPreerence managerpreerence, Preference preference, ProgressDialog progressdialog) {
		super();
		this.preference = managerpreerence;
		this.movePref = preference;
		this.dialog = progressdialog;
	}

	@Override
	public final void run() {
    	SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(preference);
    	// commit, unlike apply, finishes the write before updateMovePref below runs.
    	sharedpreferences.edit().putBoolean(this.movePref.getKey(), false).commit();
    	preference.updateMovePref();
    	dialog.dismiss();
    }

    final ManagerPreerence preference;
    private final Preference movePref;
    private final ProgressDialog dialog;
}
