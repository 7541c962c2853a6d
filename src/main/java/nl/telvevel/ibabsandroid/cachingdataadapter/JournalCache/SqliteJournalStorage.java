/*
 * Stores journal entries as rows of one SQLite table, with one database file per owner class and
 * user environment in a journal folder under the app's files directory. setUser opens or switches
 * the file and creates the table on first use, and the other methods rely on that having
 * succeeded. Entry data is Java-serialised and kept as Base64 text. Every read returns rows in id
 * order, which is insert order, so the first row is the oldest pending change.
 */
package nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;
import android.util.Log;

import com.valmelix.FPReflect;
import com.valmelix.transformer.wrapper.FPFile;
import com.valmelix.transformer.wrapper.StaticWrappers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.telvevel.ibabsandroid.application.AppLogger;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.database.DatabaseWrapper;
import nl.telvevel.ibabsandroid.database.PlainDatabase;

public class SqliteJournalStorage implements JournalStorage {
	/**
	 * The order must match the indexes readEntry uses: 0 id, 1 action, 2 key, 3 data, 4 timestamp.
	 */
	private static final String[] COLUMNS = new  String[] {"id", "action", "key", "data", "timestamp" };
	private String storagePath = "";
	private String environment;
	private String className;
	private String databaseName;
	private DatabaseWrapper database = null;
	
	private String getStoragePath() {
        // Computed once on first use and kept; the folder is the journal subfolder of the app's
        // files directory.
        if (this.storagePath.equals("")) {
            FPFile journalDir = new FPFile(StaticWrappers.filesDir(App.getContext()), "journal");
            this.storagePath = journalDir.getPath();
        }
        return this.storagePath;
	}
	
	protected String getDatabaseFileName() {
		// Example: owner name A and environment B give A-B.sqlite3, so each user environment gets
		// its own file.
		return this.className + "-" + this.environment + ".sqlite3";
	}

	protected String getDatabasePath(String fileName) {
		FPFile dbFile = new FPFile(getStoragePath(), fileName);

        FPFile parent = dbFile.getParentFile();
        // Missing folders are created first; a failed mkdirs is only logged, not thrown.
        if (!parent.exists()) {
            boolean success = parent.mkdirs();
            AppLogger.log(Log.DEBUG, FPReflect.getSimpleName(this.getClass()), "Successfully made folders for database file? "
            		+ success + " Storage path:" + this.getStoragePath() + "Filename: " + fileName);
        }

        return dbFile.getPath();
	}
	
	protected DatabaseWrapper openDatabase(String fileName) {
		// Subclasses override this to choose the database type, while the path logic stays shared.
		DatabaseWrapper db = new PlainDatabase();
		db.open(getDatabasePath(fileName));
		return db;
	}

	@Override
    public void setUser(String environmentKey) {
		// The same key as before is a no-op, so repeated calls keep the open database.
		if (environmentKey.equals(this.environment)) return;
		
		this.environment = environmentKey;
	    if (this.database != null) {
	        try {
	            this.database.close();
	        } catch (Exception e) {
	            AppLogger.error(e, e.getMessage());
	        }
	    }

	    // UNKNOWN stops after closing the old file, so no file is opened for it.
	    if ("UNKNOWN".equals(environmentKey)) return;

	    try {
	    	AppLogger.log(Log.DEBUG, FPReflect.getSimpleName(this.getClass()), "Attempting to open database.");
            this.databaseName = getDatabaseFileName();
            AppLogger.log(Log.DEBUG, FPReflect.getSimpleName(this.getClass()), "Database name:" + this.databaseName);
            this.database = openDatabase(this.databaseName);
            AppLogger.log(Log.DEBUG, FPReflect.getSimpleName(this.getClass()), 
            		"Opening was successful. Sqlite storage object: " + this + " and database object " + this.database);
            ensureSchema();
		} catch (Exception e) {
		    // Open and schema failures are logged, not thrown, so the caller carries on.
		    AppLogger.error(e, "Opening database failed. Name database: %s. Error: %s", this.databaseName, e.getMessage());
		}
	}


	private void ensureSchema() {
        // The database version tracks the schema: version 0, a new file, creates the table and
        // moves to 1, while later versions are left untouched.
        int currentVersion = this.database.getVersion();
        AppLogger.info("Current database version: %s",
                currentVersion);

        if (currentVersion < 1) {
            // AUTOINCREMENT keeps ids rising, so id order stays insert order even after rows are
            // deleted.
            this.database.execSql("CREATE TABLE IF NOT EXISTS \"cache\" (" +
                            "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "\"action\" INTEGER," +
                            "\"key\" TEXT NOT NULL," +
                            "\"data\" BLOB," +
                            "\"timestamp\" INTEGER" +
                            ");"
            );
            this.database.setVersion(1);
        }
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void setOwnerClass(Class delegate) {
		this.className = FPReflect.getName(delegate);
	}

	@Override
	public Boolean insertEntry(JournalEntry entry) {
		ContentValues values = new ContentValues();
		// The action is stored as its integer value and read back through Action.getFromInt.
		values.put("action", entry.getAction().getValue());
		values.put("key", entry.getKey());
		// If serialising fails no row is inserted and false is returned.
		try {
			values.put("data", serialize(entry.getData()));
		} catch (Exception e) {
		      AppLogger.error(e, e.getMessage());
		      return false;
		}
		values.put("timestamp", entry.getTimestamp().getTime());
		// An insert result of -1 marks failure, which returns false.
		return this.database.insert("cache", null, values) != -1L;
	}

	@Override
	public Boolean removeEntry(JournalEntry entry) {
		// Rows are matched by database id, so only an entry read back from storage can be removed.
		int affected = this.database.delete("cache", "id = " + entry.getId(), (String[]) null);
		return affected > 0;
	}

	@Override
	public Boolean hasPendingEntries() {
		// Decodes every row to find one, and rows that fail to decode do not count as pending.
		return this.getNextEntry() != null;
	}

	@Override
	public Boolean hasEntryFor (String key) {
		return this.getEntryFor(key) != null;
	}

	@Override
	public List<JournalEntry> getAllEntries() {
		Cursor c = this.database.query("cache", COLUMNS, null, null, null, null, "id");
		return readEntries(c);
	}
	
	@Override
	public List<JournalEntry> getPendingEntries(String key) {
		AppLogger.log("getPendingEntries for sqlite storage object: " + this + " and database object " + this.database);
		// The key is bound as a parameter, and matches come oldest first.
		Cursor c = this.database.query("cache", COLUMNS, "key = ?",	new String[] { key }, null, null, "id");
		return readEntries(c);
	}
	
	@Override
	public JournalEntry getNextEntry() {
		// The lowest id row that can be decoded is the oldest change, the next one to sync.
		List<JournalEntry> result = getAllEntries();
		return result != null && result.size() > 0 ? result.get(0) : null;		
	}

	public JournalEntry getEntryFor(String key) {
		List<JournalEntry> result = getPendingEntries(key);
		return result != null && result.size() > 0 ? result.get(0) : null;
	}
	
	private List<JournalEntry> readEntries(Cursor cursor) {
		List<JournalEntry> entries = new ArrayList<JournalEntry>();
		// Rows that fail to decode are logged and left out; they stay in the table but are not
		// returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			JournalEntry entry = readEntry(cursor);
			if (entry != null) {
				entries.add(entry);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return entries;
	}

	private JournalEntry readEntry(Cursor cursor) {
		JournalEntry entry;
		try  {
			Action action = Action.getFromInt(cursor.getInt(1));
			String key = cursor.getString(2);
			// The Base64 text is read as a string even though the column is declared BLOB.
			Serializable data = deserialize(cursor.getString(3));
			entry = new JournalEntry(action, key, data);
			entry.setId(cursor.getLong(0));
			entry.setTimestamp(new Date(cursor.getLong(4)));
		} catch (Exception e) {
			AppLogger.error(e, e.getMessage());
			entry = null;
		}
		return entry;
	}

	/** Write the object to a Base64 string. */
	private String serialize(Serializable entry) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ObjectOutputStream so = new ObjectOutputStream(bo);
		so.writeObject(entry);
		so.close();
		// Flag 0 is Base64.DEFAULT, the same flag deserialize uses.
		return Base64.encodeToString(bo.toByteArray(), 0);
	}

	/** Read the object from a Base64 string. */
	private Serializable deserialize(String serializedForm) throws IOException, ClassNotFoundException {
			byte [] b = Base64.decode(serializedForm, 0);
			ObjectInputStream si = new ObjectInputStream(new ByteArrayInputStream(b));
			// A missing class or a corrupt stream throws here, and readEntry turns that into a
			// skipped row.
			Object o = si.readObject();
			si.close();
			return (Serializable) o;
	}
}
