/*
 * Stores wallpaper deployment records in one SQLite table, each row pairing a wallpaper location
 * value with a deployment GUID. findStatus, saveStatus and deleteStatus all work by that GUID.
 * Reads and deletes use it as an equality condition, and saves use it to find an existing row ID
 * before writing through the inherited saveRow.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.data.WallpaperDeployment;
import logging.FileLogger;

import java.util.HashMap;
import java.util.Map;

class WallpaperDatabase extends BaseDatabaseHelper
    implements DeploymentStatusDatabase {

  // Constants.
  private static final String DATABASE_NAME = "db_wallpaper";
  /**
   * Version 1 has an empty onUpgradeTables, so the schema is whatever onCreateTables builds.
   */
  private static final int DATABASE_VERSION = 1;

  // Database columns.
  private static final String COLUMN_WALLPAPER_LOCATION =
      "wallpaper_location";
  private static final String COLUMN_DEPLOYMENT_GUID = "deployment_guid";

  // Database tables.
  private static final String TABLE_WALLPAPER = "wallpaper";

  public WallpaperDatabase(Context aContext) {
    super(aContext, DATABASE_NAME, DATABASE_VERSION);
  }

  @Override
  protected void onCreateTables(SQLiteDatabase aDatabase) {

    // Wallpaper table.
    Map<String, String> params = new HashMap<>();
    // The location is stored as an INTEGER column, not as text.
    params.put(COLUMN_WALLPAPER_LOCATION, "INTEGER");
    params.put(COLUMN_DEPLOYMENT_GUID, "TEXT");
    createTable(aDatabase, TABLE_WALLPAPER, params);
  }

  @Override
  protected void onUpgradeTables(SQLiteDatabase aDatabase, int aOldVersion) {
    // No upgrade needed.
  }

  @Override
  public WallpaperDeployment findStatus(String aGuid) {
    // Null and empty GUIDs are rejected before any database access. The same check guards
    // deleteStatus, but saveStatus has none.
    if (TextUtils.isEmpty(aGuid)) {
      throw new IllegalArgumentException("aGuid is a mandatory parameter");
    }
    FileLogger.verbose("WallpaperDatabase", "loadData(), aGuid=" + aGuid);
    WallpaperDeployment result = null;
    Map<String, String> conditions = new HashMap<>();
    conditions.put(COLUMN_DEPLOYMENT_GUID, aGuid);
    SQLiteDatabase db = getReadableDatabase();
    ContentValues row = querySingle(db, TABLE_WALLPAPER, conditions);
    if (row != null) {
      result = new WallpaperDeployment(row);
    }
    FileLogger.verbose("WallpaperDatabase", "loadData(), result=" + result);
    return result;
  }

  @Override
  public void saveStatus(WallpaperDeployment aData) {
    FileLogger.verbose("WallpaperDatabase", "saveData()");

    // If no row ID specified, trying to find the existing one.
    if (aData.getId() == null) {
      Map<String, String> conditions = new HashMap<>();
      // When a row with this deployment GUID exists, its _id is copied into aData; otherwise the
      // ID stays null for the write below.
      conditions.put(COLUMN_DEPLOYMENT_GUID, aData.getDeploymentGuid());
      SQLiteDatabase db = getReadableDatabase();
      ContentValues row = querySingle(db, TABLE_WALLPAPER, conditions);
      if (row != null && row.containsKey("_id")) {
        aData.setId(row.getAsLong("_id"));
      }
    }

    // Save data row.
    SQLiteDatabase db = getWritableDatabase();
    saveRow(db, TABLE_WALLPAPER, aData.getValues());
  }

  @Override
  public boolean deleteStatus(String aGuid) {
    if (TextUtils.isEmpty(aGuid)) {
      throw new IllegalArgumentException("aGuid is a mandatory parameter");
    }
    FileLogger.verbose("WallpaperDatabase", "deleteData(), aGuid=" + aGuid);
    Map<String, String> conditions = new HashMap<>();
    conditions.put(COLUMN_DEPLOYMENT_GUID, aGuid);
    SQLiteDatabase db = getWritableDatabase();
    // The boolean result is passed through from deleteRows unchanged.
    return deleteRows(db, TABLE_WALLPAPER, conditions);
  }
}
