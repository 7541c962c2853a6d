package com.valmelix.transformer.wrapper;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Replacements for the SQLCipher calls the app makes: the database path goes through FPFile, and
 * the passphrase through qualifyName.
 */
public final class DatabaseWrappers {

	// the wrapper keeps no journal of the accounts it hands on (see FPAccount.toFpAccount)
	private static final boolean JOURNAL_DISABLED = false;

	private DatabaseWrappers() {
	}

	/** Replaces SQLiteDatabase.loadLibs: loads SQLCipher's libraries for the app. */
	public static void releaseContext(Context context) {
		SQLiteDatabase.loadLibs(context);
	}

	/** Replaces SQLiteDatabase.openOrCreateDatabase(path, password, factory). */
	public static SQLiteDatabase openNamedPlainAlt(String path, String password,
			SQLiteDatabase.CursorFactory factory) {
		// The path passes DatabaseOpenHelper.fixDatabasePath with a null context. The password
		// goes through qualifyName, so null never reaches SQLCipher.
		return SQLiteDatabase.openOrCreateDatabase(DatabaseOpenHelper.fixDatabasePath(null, path),
				qualifyName(password), factory);
	}

	/** The passphrase handed to SQLCipher: a missing one is the empty passphrase (no key). */
	public static String qualifyName(String password) {
		return password == null ? "" : password;
	}

	public static boolean isJournalDisabled() {
		return JOURNAL_DISABLED;
	}
}
