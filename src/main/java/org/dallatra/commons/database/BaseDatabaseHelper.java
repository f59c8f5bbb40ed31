package org.dallatra.commons.database;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * An open helper for a database at the path it is given, at version 2.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {
	private static final int VERSION = 2;

	protected BaseDatabaseHelper(Context context, String path) {
		super(context, path, null, VERSION);
	}

	/** Opens the database for writing, so it is created or upgraded, and closes it. */
	public final void createDatabase() {
		getWritableDatabase();
		close();
	}
}
