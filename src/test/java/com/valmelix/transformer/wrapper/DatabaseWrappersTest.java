package com.valmelix.transformer.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's journal database, opened through the wrapper's database calls. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseWrappersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void journalDatabaseStoresAndReadsARow() {
        FPFile journalDir = new FPFile(StaticWrappers.filesDir(context), "journal");
        journalDir.mkdirs();
        String path = new FPFile(journalDir.getPath(), "Handler-site.sqlite3").getPath();

        DatabaseWrappers.releaseContext(context);
        // The second open must pass the same key to read the row back.
        SQLiteDatabase db = DatabaseWrappers.openNamedPlainAlt(path, "journal-key", null);
        db.execSQL("CREATE TABLE IF NOT EXISTS \"cache\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "\"action\" INTEGER,\"key\" TEXT NOT NULL,\"data\" BLOB,\"timestamp\" INTEGER);");
        db.setVersion(1);
        ContentValues values = new ContentValues();
        values.put("action", 2);
        values.put("key", "agenda/17");
        values.put("timestamp", 1700000000000L);
        // insert returns -1 on failure.
        assertTrue(db.insert("cache", null, values) != -1L);
        db.close();

        // Reopening proves the table, the row and the version were written to the file, not just
        // held by the open handle.
        db = DatabaseWrappers.openNamedPlainAlt(path, "journal-key", null);
        Cursor c = db.query("cache", new String[] {"id", "action", "key", "data", "timestamp"},
                "key = ?", new String[] {"agenda/17"}, null, null, "id", "1");
        assertTrue(c.moveToFirst());
        assertEquals(2, c.getInt(1));
        assertEquals(1700000000000L, c.getLong(4));
        c.close();
        assertEquals(1, db.getVersion());
        db.close();
        assertTrue(new FPFile(path).exists());
    }

    @Test
    public void openHelperCreatesItsDatabaseInTheAppsDatabaseDirectory() {
        final int[] created = new int[1];
        // With version 1 onCreate runs only for a new file, and onUpgrade is never reached.
        DatabaseOpenHelper helper = new DatabaseOpenHelper(context, "ibabs.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                created[0]++;
                db.execSQL("CREATE TABLE annotation_from_db (id INTEGER PRIMARY KEY, note TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("note", "see page 3");
        db.insert("annotation_from_db", null, values);
        helper.close();

        // Reopening after close must not run onCreate again, as created[0] == 1 below shows.
        Cursor c = helper.getReadableDatabase().query("annotation_from_db", new String[] {"note"},
                null, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("see page 3", c.getString(0));
        c.close();
        helper.close();
        assertEquals(1, created[0]);
        // The file must sit in the platform's database directory, not under the files directory.
        assertEquals(context.getDatabasePath("ibabs.db").getAbsolutePath(), db.getPath());
    }
}
