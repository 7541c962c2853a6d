package com.valmelix.transformer.wrapper;

import android.content.Context;

import com.valmelix.AliasRegistry;
import com.valmelix.locksmith.LockSmithWrapper;

import java.io.File;

import net.sqlcipher.DatabaseErrorHandler;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Takes over the responsibility of executing Database opening actions
 */
public abstract class DatabaseOpenHelper extends SQLiteOpenHelper {

    public DatabaseOpenHelper(final Context context,
                              final String name,
                              final SQLiteDatabase.CursorFactory factory,
                              final int version) {
        // The name is resolved to an absolute path before the superclass sees it, so the database
        // file lives where FPFile and StaticWrappers place it.
        super(context, fixDatabaseName(context, name), factory, version);
    }

    public DatabaseOpenHelper(final Context context,
                              final String name,
                              final SQLiteDatabase.CursorFactory factory,
                              final int version,
                              final DatabaseErrorHandler errorHandler) {
        super(context, fixDatabaseName(context, name), factory, version, (SQLiteDatabaseHook) null, errorHandler);
    }

    /**
     * Opens the database for reading, using the key from
     * {@link AliasRegistry#getEncodedKey}.
     *
     * @return a readable database object
     */
    public SQLiteDatabase getReadableDatabase() {
        // The encoded key is passed to the password variant below, so it is also passed through
        // DatabaseWrappers.qualifyName.
        return super.getReadableDatabase(AliasRegistry.getEncodedKey(false));
    }

    /**
     * Opens the database for reading and writing, using the key from
     * {@link AliasRegistry#getEncodedKey}.
     *
     * @return a read/write database object
     */
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase(AliasRegistry.getEncodedKey(false));
    }

    /**
     * The given password is passed through DatabaseWrappers before use.
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase(final String password) {
        return super.getReadableDatabase(DatabaseWrappers.qualifyName(password));
    }

    /**
     * The given password is passed through DatabaseWrappers before use.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase(final String password) {
        return super.getWritableDatabase(DatabaseWrappers.qualifyName(password));
    }

    /**
     * Check to see if the name is OK. Don't allow relative names with path separators.
     *
     * @param name The name to fix
     * @return The absolute path of the file
     */
    public static String fixDatabaseName(final Context context, final String name) {
        // Null, empty and ":memory:" names are returned unchanged; ":memory:" is compared ignoring
        // case.
        if (name != null && name.length() != 0 && !name.equalsIgnoreCase(":memory:")) {

            // An absolute name maps through FPFile and yields null when there is no backing file.
            if (name.charAt(0) == File.separatorChar) { // is full path
                final FPFile file = new FPFile(name);
                return file.getFile() == null ? null : file.getFile().getAbsolutePath();
            } else if (name.indexOf(File.separatorChar) != -1) {
                // A relative name containing a separator is rejected rather than resolved.
                throw new IllegalArgumentException("File " + name
                        + " contains a path separator");
            } else {
                // A bare name resolves in the database directory of the given context, or of the
                // application context when context is null.
                return StaticWrappers.getDatabaseFile(context == null
                        ? LockSmithWrapper.context : context, name).getFile().getAbsolutePath();
            }
        }
        return name;
    }

    /**
     * Resolve a preformed database path to the absolute path of its file.
     *
     * @param path The path to fix
     * @return The absolute path of the file
     */
    public static String fixDatabasePath(final Context context, final String path) {
        // Same rules as fixDatabaseName except that any non-empty path, relative or absolute, goes
        // through FPFile.
        if (path != null && path.length() != 0 && !path.equalsIgnoreCase(":memory:")) {
            final FPFile file = new FPFile(path);
            return file.getFile() == null ? null : file.getFile().getAbsolutePath();
        }
        return path;
    }
}
