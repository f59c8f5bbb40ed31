/*
 * A preference screen whose clickable entries start maintenance work on the file index and its
 * database. Each handled click shows a progress dialog and gives TaskRunner a work task plus two
 * follow-up tasks that hold this activity. The cache and remove entries are enabled only when
 * there is something to act on. The move entry's title follows a boolean stored under its key. The
 * database helper is created in onCreate and closed in onPause.
 */
package org.dallatra.fileindex;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import org.dallatra.commons.async.TaskRunner;
import org.dallatra.commons.util.ProgressDialogManager;

public class ManagerPreerence
extends PreferenceActivity
{
	FileIndexDatabase indexManager;
	Preference removeIndexPref, clearCachePref;
	private Preference reindexPref, optimizeIndexesPref, movePref;
	/**
	 * True when the app cache directory lists at least one entry; a null listing counts as empty.
	 */
	final boolean hasCacheFiles()
	{
		String[] files = getCacheDir().list();
		return files != null && files.length != 0;
	}
	/**
	 * The flag stored under the move entry's key picks the title and summary, and a missing value
	 * reads as false.
	 */
	final void updateMovePref()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if(prefs.getBoolean(movePref.getKey(), false))
		{
			movePref.setTitle(R.string.move_terminal_title);
			movePref.setSummary(R.string.move_terminal_message);
		}
		else
		{
			movePref.setTitle(R.string.move_sd_title);
			movePref.setSummary(R.string.move_sd_message);
		}
	}
	/**
	 * Back always returns RESULT_OK to the caller before it finishes.
	 */
	@Override
	public void onBackPressed()
	{
		setResult(RESULT_OK);
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		indexManager = new FileIndexDatabase(this);
		// The preferences must be inflated before findPreference can return the entries below.
		addPreferencesFromResource(R.xml.preference);
		reindexPref = findPreference(getString(R.string.reindex_key));
		clearCachePref = findPreference(getString(R.string.clear_cache_key));
		removeIndexPref = findPreference(getString(R.string.remove_index_key));
		optimizeIndexesPref = findPreference(getString(R.string.optimizing_indexes_key));
		clearCachePref.setEnabled(hasCacheFiles());
		removeIndexPref.setEnabled(indexManager.hasIndex());
		movePref = findPreference(getString(R.string.move_index_key));
		updateMovePref();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		indexManager.close();
	}
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preference_screen, Preference preference)
	{
		if(preference == reindexPref)
		{
			// This dialog is kept in the ProgressDialogManager singleton, while the move branch
			// passes its dialog directly to its follow-up tasks.
			ProgressDialogManager.getInstance().setDialog(ProgressDialog.show(this, null, getString(R.string.info_create_indexes)));
			TaskRunner.run(new RebuildIndexTask(this), new RebuildIndexDoneTask(this), new RebuildIndexErrorTask(this));
		}
		else
			if(preference == clearCachePref)
			{
				ProgressDialogManager.getInstance().setDialog(ProgressDialog.show(this, null, getString(R.string.message_please_wait)));
				TaskRunner.run(new ClearCacheTask(this), new ClearCacheDoneTask(this), new ClearCacheErrorTask(this));
			}
			else if(preference == removeIndexPref)
			{
				ProgressDialogManager.getInstance().setDialog(ProgressDialog.show(this, null, getString(R.string.message_please_wait)));
				TaskRunner.run(new RemoveIndexTask(this), new RemoveIndexDoneTask(this), new RemoveIndexErrorTask(this));
			}
			else if(preference == optimizeIndexesPref)
			{
				ProgressDialogManager.getInstance().setDialog(ProgressDialog.show(this, null, getString(R.string.message_please_wait)));
				TaskRunner.run(new CreateIndexTask(this), new ShowIndexToastTask(this), new OptimizeIndexesErrorTask(this));
			}
			else if(preference == movePref)
			{
				ProgressDialog progress = ProgressDialog.show(this, null, getString(R.string.info_move_index));
				// The move direction comes from the current stored flag: true moves the database
				// back to internal storage, false moves it out to external storage.
				if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(preference.getKey(), false))
					TaskRunner.run(new MoveDatabaseToInternalTask(this), new DisableMoveIndexTask(this, preference, progress), new HideProgressDialogTask(this, progress));
				else
					TaskRunner.run(new MoveDatabaseToExternalTask(this), new EnableMoveIndexTask(this, preference, progress), new HideProgressDialogAfterEnableTask(this, progress));
			}
		// The base handling runs for every click, including the ones handled above.
		return super.onPreferenceTreeClick(preference_screen, preference);
	}
}
