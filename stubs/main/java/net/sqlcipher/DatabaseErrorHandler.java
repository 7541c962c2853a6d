// Stand-in for SQLCipher's net.sqlcipher.DatabaseErrorHandler (net.zetetic:android-database-sqlcipher):
// the served library's native part loads only on Android, so the classes the app calls are replaced
// here by a small version handing on to android.database.sqlite, WITHOUT encryption.
package net.sqlcipher;

import net.sqlcipher.database.SQLiteDatabase;

/** Told when a database is found corrupt. */
public interface DatabaseErrorHandler {
    void onCorruption(SQLiteDatabase db);
}
