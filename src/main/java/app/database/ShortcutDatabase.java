/*
 * Keeps shortcut records in one SQLite table, looked up by their GUID column. findFile reads one
 * row by GUID through the inherited querySingle. saveFile first finds an existing row ID by GUID,
 * then writes through saveRow.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.data.ShortcutRecord;
import logging.FileLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages shortcut records.
 */
@SuppressWarnings("JavadocReference")
class ShortcutDatabase extends BaseDatabaseHelper
    implements FileDatabase {

  // Constants.
  private static final String DATABASE_NAME = "db_shortcuts";
  /**
   * At version 1 onUpgradeTables is empty, so the schema is exactly what onCreateTables builds.
   */
  private static final int DATABASE_VERSION = 1;

  // Database columns.
  private static final String COLUMN_TITLE = "title";
  private static final String COLUMN_TYPE = "type";
  private static final String COLUMN_SHORTCUT_ID = "shortcut_id";
  private static final String COLUMN_GUID = "guid";

  // Database tables.
  private static final String TABLE_SHORTCUT = "shortcut";

  public ShortcutDatabase(Context aContext) {
    super(aContext, DATABASE_NAME, DATABASE_VERSION);
  }

  @Override
  protected void onCreateTables(SQLiteDatabase aDatabase) {
    Map<String, String> params = new HashMap<>();
    params.put(COLUMN_TITLE, "TEXT");
    params.put(COLUMN_TYPE, "INTEGER");
    params.put(COLUMN_SHORTCUT_ID, "TEXT");
    params.put(COLUMN_GUID, "TEXT");
    createTable(aDatabase, TABLE_SHORTCUT, params);
  }

  @Override
  protected void onUpgradeTables(SQLiteDatabase aDatabase, int aOldVersion) {
    // No upgrade needed.
  }

  @Override
  public ShortcutRecord findFile(String aGuid) {
    // TextUtils.isEmpty is true for both null and "", so either one throws here. saveFile has no
    // such check.
    if (TextUtils.isEmpty(aGuid)) {
      throw new IllegalArgumentException("aGuid is a mandatory parameter");
    }
    FileLogger.verbose("ShortcutDatabase", "loadData(), aGuid=" + aGuid);
    ShortcutRecord result = null;
    Map<String, String> conditions = new HashMap<>();
    conditions.put(COLUMN_GUID, aGuid);
    SQLiteDatabase db = getReadableDatabase();
    ContentValues row = querySingle(db, TABLE_SHORTCUT, conditions);
    // With no matching row, result stays null, which is also what gets logged and returned.
    if (row != null) {
      result = new ShortcutRecord(row);
    }
    FileLogger.verbose("ShortcutDatabase", "loadData(), result=" + result);
    return result;
  }

  @Override
  public void saveFile(ShortcutRecord aContainer) {
    FileLogger.verbose("ShortcutDatabase",
                       "saveData(), aContainer=" + aContainer);

    // If no row ID specified, trying to find the existing one.
    if (aContainer.getId() == null) {
      Map<String, String> conditions = new HashMap<>();
      // The GUID is used as given, even if it is null or empty. A found row's _id is copied into
      // aContainer so the write below carries it.
      conditions.put(COLUMN_GUID, aContainer.getGuid());
      SQLiteDatabase db = getReadableDatabase();
      ContentValues row = querySingle(db, TABLE_SHORTCUT, conditions);
      if (row != null && row.containsKey("_id")) {
        aContainer.setId(row.getAsLong("_id"));
      }
    }

    // Save data row.
    SQLiteDatabase db = getWritableDatabase();
    // No UUID is assigned here, unlike the deployment databases; the row is written from
    // aContainer.getValues().
    saveRow(db, TABLE_SHORTCUT, aContainer.getValues());
  }
}
