/*
 * Stores device security actions in one SQLite table and maps its rows to DeviceSecurityRecord
 * objects. Writes go through save, which finds an existing row ID from the security action ID and
 * sets a fresh UUID before calling the inherited saveRow. Reads build equality conditions for the
 * inherited queryList or querySingle helpers and wrap each returned row. New databases get their
 * layout from onCreateTables; existing ones are brought up to date by onUpgradeTables according to
 * their old version.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.data.DeviceSecurityRecord;
import app.model.DeviceCommand;
import app.model.TaskStatus;
import logging.FileLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class SecurityActionDatabase extends BaseDatabaseHelper
    implements DeploymentDatabase {

  // Constants.
  private static final String DATABASE_NAME = "db_security_actions";
  /**
   * Matches the last upgrade step; a database created at version 1 gains uuid and flags through
   * onUpgradeTables.
   */
  private static final int DATABASE_VERSION = 3;

  // Database columns.
  private static final String COLUMN_TYPE = "type";
  private static final String COLUMN_STATUS = "status";
  private static final String COLUMN_CURRENT_STATUS_REPORTED =
      "current_status_reported";
  private static final String COLUMN_ERROR_CODE = "error_code";
  private static final String COLUMN_ERROR_DESCRIPTION = "error_description";
  private static final String COLUMN_SECURITY_ACTION_ID =
      "security_action_id";
  private static final String COLUMN_NEW_PASSCODE = "new_passcode";
  private static final String COLUMN_START_TIME = "start_time";
  private static final String COLUMN_END_TIME = "end_time";
  private static final String COLUMN_FLAGS = "flags";
  private static final String COLUMN_UUID = "uuid";

  // Database tables.
  private static final String TABLE_SECURITY_ACTION = "security_action";

  public SecurityActionDatabase(Context aContext) {
    super(aContext, DATABASE_NAME, DATABASE_VERSION);
  }

  @Override
  protected void onCreateTables(SQLiteDatabase aDatabase) {
    // Lists uuid and flags directly, which older databases get only through onUpgradeTables, so
    // both places must name the same columns.
    Map<String, String> params = new HashMap<>();
    params.put(COLUMN_TYPE, "INTEGER");
    params.put(COLUMN_START_TIME, "INTEGER");
    params.put(COLUMN_END_TIME, "INTEGER");
    params.put(COLUMN_STATUS, "INTEGER");
    params.put(COLUMN_CURRENT_STATUS_REPORTED, "INTEGER");
    params.put(COLUMN_ERROR_CODE, "INTEGER");
    params.put(COLUMN_ERROR_DESCRIPTION, "TEXT");
    params.put(COLUMN_SECURITY_ACTION_ID, "INTEGER");
    params.put(COLUMN_NEW_PASSCODE, "TEXT");
    params.put(COLUMN_UUID, "TEXT");
    params.put(COLUMN_FLAGS, "INTEGER");
    createTable(aDatabase, TABLE_SECURITY_ACTION, params);
  }

  @Override
  protected void onUpgradeTables(SQLiteDatabase aDatabase, int aOldVersion) {
    // The cases have no break. From version 1 both uuid and flags are added, from version 2 only
    // flags, and any other value changes nothing.
    switch (aOldVersion) {
      case 1:
        addColumn(aDatabase, TABLE_SECURITY_ACTION,
            "ADD COLUMN " + COLUMN_UUID + " TEXT");
      case 2:
        addColumn(aDatabase, TABLE_SECURITY_ACTION,
            "ADD COLUMN " + COLUMN_FLAGS + " INTEGER");
      default:
        break;
    }
  }

  @Override
  public void save(DeviceSecurityRecord aData) {
    FileLogger.verbose("SecurityActionDatabase", "saveData()");

    // If no row ID specified, trying to find the existing one.
    if (aData.getId() == null) {
      // Looks up the row with the same security action ID. If one is found, its _id is set on
      // aData so the write below carries it.
      Map<String, String> conditions = new HashMap<>();
      conditions.put(COLUMN_SECURITY_ACTION_ID,
          String.valueOf(aData.getSecurityActionId()));
      SQLiteDatabase db = getReadableDatabase();
      ContentValues row =
          querySingle(db, TABLE_SECURITY_ACTION, conditions);
      if (row != null && row.containsKey("_id")) {
        aData.setId(row.getAsLong("_id"));
      }
    }

    // Generate UUID for the record.
    aData.setUuid(UUID.randomUUID().toString());

    // Save data row.
    SQLiteDatabase db = getWritableDatabase();
    // The UUID set just before this write is new on every call, including updates of an existing
    // row.
    saveRow(db, TABLE_SECURITY_ACTION, aData.getValues());
  }

  @Override
  public List query(DeviceCommand aCommand, TaskStatus aStatus) {
    FileLogger.verbose("SecurityActionDatabase",
                       "loadData(), aType=" + aCommand + ", aStatus=" +
                           aStatus);
    List result = new ArrayList();
    Map<String, String> conditions = new HashMap<>();
    // Both values become equality conditions. A null command or status throws a
    // NullPointerException at getCode before any query runs.
    conditions.put(COLUMN_TYPE, aCommand.getCode());
    conditions.put(COLUMN_STATUS, aStatus.getCode());
    SQLiteDatabase db = getReadableDatabase();
    List<ContentValues> rows =
        queryList(db, TABLE_SECURITY_ACTION, conditions);
    for (ContentValues row : rows) {
      result.add(new DeviceSecurityRecord(row));
    }
    return result;
  }

  @Override
  public List loadPending() {
    FileLogger.verbose("SecurityActionDatabase", "loadPendingData()");
    List result = new ArrayList();
    Map<String, String> conditions = new HashMap<>();
    // Filters only on the reported flag being 0, so rows of every type and status are returned.
    conditions.put(COLUMN_CURRENT_STATUS_REPORTED, "0");
    SQLiteDatabase db = getReadableDatabase();
    List<ContentValues> rows =
        queryList(db, TABLE_SECURITY_ACTION, conditions);
    for (ContentValues row : rows) {
      result.add(new DeviceSecurityRecord(row));
    }
    return result;
  }

  @Override
  public DeviceSecurityRecord findBySecurityActionId(long aSecurityActionId) {
    FileLogger.verbose("SecurityActionDatabase", "loadData(), aSecurityActionId="
        + aSecurityActionId);
    // Any long is accepted here, negatives included. When no row matches, null is returned.
    Map<String, String> conditions = new HashMap<>();
    conditions.put(COLUMN_SECURITY_ACTION_ID,
        String.valueOf(aSecurityActionId));
    SQLiteDatabase db = getReadableDatabase();
    ContentValues row =
        querySingle(db, TABLE_SECURITY_ACTION, conditions);
    return row != null ? new DeviceSecurityRecord(row) : null;
  }
}
