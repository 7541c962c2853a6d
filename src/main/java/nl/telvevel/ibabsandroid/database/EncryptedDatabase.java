/*
 * Implements DatabaseWrapper on a SQLCipher SQLiteDatabase, opened with the key given at
 * construction. Each other operation forwards unchanged to that handle, so its results and
 * exceptions are SQLCipher's own. The handle stays null until open runs.
 */
package nl.telvevel.ibabsandroid.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.valmelix.FPReflect;
import com.valmelix.transformer.wrapper.DatabaseWrappers;

import net.sqlcipher.database.SQLiteDatabase;

import nl.telvevel.ibabsandroid.application.AppLogger;

public class EncryptedDatabase implements DatabaseWrapper 
{
  SQLiteDatabase database;
  /**
   * Passed to the opener on each open call and kept for the object's lifetime.
   */
  private String key;

  public EncryptedDatabase(final String key) {
    this.key = key;
  }

  @Override
  public void open(String fileName)
  {
    // Logs only whether a key is present, never the key itself.
    AppLogger.log(Log.DEBUG, FPReflect.getSimpleName(getClass()), "File: " + fileName + " Key not null? " + (key != null));

    // The third argument is passed as null; the returned handle replaces whatever the field held
    // before.
    database = DatabaseWrappers.openNamedPlainAlt(fileName, key, null);
  }

  @Override
  public void close()
  {
    database.close();
  }

  @Override
  public int getVersion()
  {
    // Reads the schema version stored in the file, which starts at 0 for a new file.
    return database.getVersion();
  }

  @Override
  public void setVersion(int version)
  {
    database.setVersion(version);
  }

  @Override
  public void execSql(String sql)
  {
    database.execSQL(sql);
  }

  @Override
  public long insert(String tableName, String nullColumnHack,
      ContentValues values)
  {
    // Returns the new row id, or -1 when the insert fails.
    return database.insert(tableName, nullColumnHack, values);
  }

  @Override
  public int delete(String table, String whereClause, String[] whereArgs)
  {
    // Returns the number of rows deleted; a null whereClause deletes every row.
    return database.delete(table, whereClause, whereArgs);
  }

  @Override
  public Cursor query(String table, String[] columns, String selection,
      String[] selectionArgs, String groupBy, String having,
      String orderBy)
  {
    return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
  }

  @Override
  public Cursor queryWithLimit(String table, String[] columns, String selection,
      String[] selectionArgs, String groupBy, String having,
      String orderBy, String limit)
  {
    return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
  }
}
