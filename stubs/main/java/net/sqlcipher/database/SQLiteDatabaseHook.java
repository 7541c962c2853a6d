// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabaseHook (net.zetetic:android-database-sqlcipher):
// the served library's native part loads only on Android; this build has no encryption, so no hook
// is ever run.
package net.sqlcipher.database;

/** Called around keying a database (SQLCipher); never called here, as nothing is keyed. */
public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase db);

    void postKey(SQLiteDatabase db);
}
