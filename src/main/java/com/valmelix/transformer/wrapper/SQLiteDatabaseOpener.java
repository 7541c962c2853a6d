package com.valmelix.transformer.wrapper;

import android.database.sqlite.SQLiteDatabase;

/**
 * Replacement for the framework's SQLiteDatabase.openOrCreateDatabase: the path goes through
 * FPFile first.
 */
public final class SQLiteDatabaseOpener {

	private SQLiteDatabaseOpener() {
	}

	public static SQLiteDatabase openOrCreateDatabase(String path,
			SQLiteDatabase.CursorFactory factory) {
		// Only the path is rewritten; the factory and the open-or-create behaviour are the
		// framework's.
		return SQLiteDatabase.openOrCreateDatabase(DatabaseOpenHelper.fixDatabasePath(null, path),
				factory);
	}
}
