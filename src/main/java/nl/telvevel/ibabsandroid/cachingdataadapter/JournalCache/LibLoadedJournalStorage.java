/*
 * Variant of the SQLite journal storage that opens its file through EncryptedDatabase instead of
 * PlainDatabase, using a library path shared by all instances. loadLibraries stores that path, and
 * isLibraryLoaded reports whether it has been set.
 */
package nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache;

import android.content.Context;
import android.util.Log;

import com.valmelix.FPReflect;
import com.valmelix.transformer.wrapper.DatabaseWrappers;

import nl.telvevel.ibabsandroid.application.AppLogger;
import nl.telvevel.ibabsandroid.database.DatabaseWrapper;
import nl.telvevel.ibabsandroid.database.EncryptedDatabase;

public class LibLoadedJournalStorage extends SqliteJournalStorage {
	
	private static String libPath;

	public static Boolean isLibraryLoaded() {
			return libPath != null;
	}
	
	public static void loadLibraries(Context applicationContext, String path) {
		AppLogger.log(Log.DEBUG, FPReflect.getSimpleName(LibLoadedJournalStorage.class), "Calling loadLibs");
		DatabaseWrappers.releaseContext(applicationContext);
		libPath = path;
	}

	@Override
	protected DatabaseWrapper openDatabase(String fileName) {
		// Uses whatever path loadLibraries last stored; the file name and folder come from the
		// parent class.
		DatabaseWrapper db = new EncryptedDatabase(libPath);
		db.open(getDatabasePath(fileName));
		return db;
	}
}
