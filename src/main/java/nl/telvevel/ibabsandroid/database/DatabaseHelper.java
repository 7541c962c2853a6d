/*
 * Opens the SQLite file ibabs.db through ORMLite and creates the annotation_from_db table on first
 * open. On any version change it drops and recreates that table. Android calls onCreate or
 * onUpgrade while the helper opens the file. Callers then fetch the annotation DAO, which is
 * cached until close discards it.
 */
package nl.telvevel.ibabsandroid.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valmelix.FPReflect;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import nl.telvevel.ibabsandroid.application.AppLogger;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper 
{
  private static final String TAG = FPReflect.getSimpleName(DatabaseHelper.class);

  private static final String DATABASE_NAME = "ibabs.db";
  /**
   * Raising this makes onUpgrade run, which drops the table and discards every stored annotation
   * row.
   */
  private static final int DATABASE_VERSION = 1;

  private AnnotationFromDbDao     annotationFromDbDAO   = null;

  public DatabaseHelper(final Context context) 
  {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(final SQLiteDatabase database, final ConnectionSource connectionSource) 
  {
    try 
    {
      TableUtils.createTable(connectionSource, AnnotationFromDb.class);
    } 
    catch (SQLException e) 
    {
      AppLogger.d( "error creating DB " + DATABASE_NAME);
      // Rethrown unchecked because the overridden callback cannot throw SQLException, so the open
      // itself fails.
      throw new RuntimeException(e);
    }
  }

  @Override
  public void onUpgrade(final SQLiteDatabase database, final ConnectionSource connectionSource, final int oldVersion, final int newVersion) 
  {
    // Dropping with ignoreErrors true tolerates a missing table, so onCreate still runs; old and
    // new versions appear only in the failure log.
    try 
    {
      // Recreate the database in case of upgrade
      TableUtils.dropTable(connectionSource, AnnotationFromDb.class, true);
      onCreate(database, connectionSource);		
    } 
    catch (SQLException e) 
    {
      AppLogger.d("error upgrading db " + DATABASE_NAME + "from ver " + oldVersion);
      throw new RuntimeException(e);
    }
  }

  public AnnotationFromDbDao getAnnotationFromDbDAO() throws SQLException 
  {
    // Built lazily once per open helper; repeated calls return the same instance.
    if (null == annotationFromDbDAO) 
    {
      annotationFromDbDAO = new AnnotationFromDbDao(getConnectionSource(), AnnotationFromDb.class);	      
    }
    return annotationFromDbDAO;
  }

  @Override
  public void close() 
  {
    super.close();
    // Cleared after closing so a later call builds a new DAO on the current connection source
    // instead of reusing one tied to the closed one.
    annotationFromDbDAO = null;
  }
}
