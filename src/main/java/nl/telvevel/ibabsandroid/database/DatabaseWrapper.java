/*
 * Common interface over a SQLite handle, so PlainDatabase and EncryptedDatabase can be swapped;
 * the methods mirror SQLiteDatabase calls of the same shape. open must run before any other
 * method, since both implementations keep a null handle until then.
 */
package nl.telvevel.ibabsandroid.database;

import android.content.ContentValues;
import android.database.Cursor;

public interface DatabaseWrapper 
{
  public void open(String fileName);
  public void close();

  public int getVersion();
  public void setVersion(int version);

  public void execSql(String sql);
  public long insert(String tableName, String nullColumnHack, ContentValues values);
  public int delete(String table, String whereClause, String[] whereArgs);
  public Cursor query(String table, String[] columns, String selection,
      String[] selectionArgs, String groupBy, String having,
      String orderBy);
  /**
   * Same as query plus a LIMIT clause given as text, for example "10".
   */
  public Cursor queryWithLimit(String table, String[] columns, String selection,
      String[] selectionArgs, String groupBy, String having,
      String orderBy, String limit);


}
