/*
 * Holds one process-wide DatabaseHelper taken from ORMLite's OpenHelperManager, which counts its
 * users. Each initialize therefore pairs with one release.
 */
package nl.telvevel.ibabsandroid.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

public class DatabaseManager 
{
  private static DatabaseHelper helper;

  public static void initialize(final Context context) 
  {
    helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
  }

  public static void release() 
  {
    OpenHelperManager.releaseHelper();
    helper = null;
  }
}
