package org.dallatra.fileindex;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

/**
 * Saves false under the preference's key before updateMovePref runs, so that refresh reads the new
 * value. Then it dismisses the dialog.
 */
final class DisableIndexTask implements Runnable {

    DisableIndexTask(ManagerPreerence managerpreerence, Preference preference, ProgressDialog progressdialog) {
		super();
		this.preference = managerpreerence;
		this.preference2 = preference;
		this.dialog = progressdialog;
	}

	@Override
	public final void run() {
    	SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(preference);
    	// commit() writes synchronously, so the value is stored before updateMovePref is called.
    	sharedpreferences.edit().putBoolean(this.preference2.getKey(), false).commit();
    	preference.updateMovePref();
    	dialog.dismiss();
    }

    final ManagerPreerence preference;
    private final Preference preference2;
    private final ProgressDialog dialog;
}
