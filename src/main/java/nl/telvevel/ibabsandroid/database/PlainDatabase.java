/*
 * Implements DatabaseWrapper on Android's own unencrypted SQLiteDatabase, with the same forwarding
 * as EncryptedDatabase but no key. open obtains the handle, and each other method delegates
 * directly to it. Calling any of them before open fails on the null handle.
 */
package nl.telvevel.ibabsandroid.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valmelix.transformer.wrapper.SQLiteDatabaseOpener;

public class PlainDatabase implements DatabaseWrapper 
{
  SQLiteDatabase database;

  @Override
  public void open(String fileName)
  {
    // The second argument is passed as null; the result replaces any handle held before.
    database = SQLiteDatabaseOpener.openOrCreateDatabase(fileName, null);    
  }

  @Override
  public void close()
  {
    database.close();
  }

  @Override
  public int getVersion()
  {
    return database.getVersion();
  }

  @Override
  public void setVersion(int version)
  {
    // Stores the schema version in the file header (SQLite user_version), which getVersion reads
    // back.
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
    // limit is SQL text, for example "20" or "20,10" for an offset of 20.
    return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
  }

}
