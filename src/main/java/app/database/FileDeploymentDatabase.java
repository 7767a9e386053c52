/*
 * Persists file download deployments as rows of one SQLite table, with one column per stored
 * field, and answers the app's lookups on them. Every query builds a map of column-to-value
 * equality conditions and passes it to the inherited query helpers, then wraps each returned row
 * in a new FileDownload. When a record has no row ID, saving first finds it from the deployment
 * ID, so repeated saves of one deployment reuse that row's ID. Schema changes for existing
 * databases are applied by old version number in onUpgradeTables.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.data.FileDownload;
import app.model.DeploymentType;
import app.model.ResultCode;
import logging.FileLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A database for storing file deployment operations.
 */
@SuppressWarnings("JavadocReference")
class FileDeploymentDatabase extends BaseDatabaseHelper
    implements FileDeploymentStore {

  // Constants.
  private static final String DATABASE_NAME = "db_file_deployments";
  /**
   * Must be raised together with a new case in onUpgradeTables. Databases created at version 1 or
   * 2 gain the extract_archive and uuid columns only through that upgrade path.
   */
  private static final int DATABASE_VERSION = 3;

  // Database columns.
  private static final String COLUMN_FILE_NAME = "file_name";
  private static final String COLUMN_FILE_PATH = "file_path";
  private static final String COLUMN_FILE_URL = "file_url";
  /**
   * Identifies the file itself. The dedup in loadWaitingPermissionsDeployments and
   * loadCompletedDeployments keeps one row per value of this column.
   */
  private static final String COLUMN_FILE_GUID = "file_guid";
  private static final String COLUMN_FILE_SIZE = "file_size";
  private static final String COLUMN_STATUS = "status";
  private static final String COLUMN_TIMESTAMP = "timestamp";
  /**
   * saveDeployment uses this key to find an existing row, and deleteDeployment and
   * loadDeploymentByDeploymentId match on it too.
   */
  private static final String COLUMN_DEPLOYMENT_ID = "deployment_id";
  /**
   * loadPendingDeployments selects only rows whose value here is 0.
   */
  private static final String COLUMN_CURRENT_STATUS_REPORTED =
      "current_status_reported";
  private static final String COLUMN_ERROR_CODE = "error_code";
  private static final String COLUMN_DEPLOYMENT_TYPE = "deployment_type";
  private static final String COLUMN_CHECKSUM = "checksum";
  /**
   * Matched by loadDeploymentByDownloadId.
   */
  private static final String COLUMN_DOWNLOAD_ID = "download_id";
  private static final String COLUMN_ERROR_DESCRIPTION = "error_description";
  private static final String COLUMN_EXTRACT_ARCHIVE = "extract_archive";
  private static final String COLUMN_UUID = "uuid";

  // Database tables.
  private static final String TABLE_FILE_DEPLOYMENT = "file_deployment";

  public FileDeploymentDatabase(Context aContext) {
    super(aContext, DATABASE_NAME, DATABASE_VERSION);
  }

  @Override
  protected void onCreateTables(SQLiteDatabase aDatabase) {
    // New databases get every column here, including extract_archive and uuid, which older
    // databases receive through onUpgradeTables instead. A column added here must also be added
    // there.
    Map<String, String> params = new HashMap<>();
    params.put(COLUMN_FILE_NAME, "TEXT");
    params.put(COLUMN_FILE_PATH, "TEXT");
    params.put(COLUMN_FILE_URL, "TEXT");
    params.put(COLUMN_FILE_GUID, "TEXT");
    params.put(COLUMN_FILE_SIZE, "INTEGER");
    params.put(COLUMN_STATUS, "INTEGER");
    params.put(COLUMN_TIMESTAMP, "INTEGER");
    params.put(COLUMN_DEPLOYMENT_ID, "INTEGER");
    params.put(COLUMN_CURRENT_STATUS_REPORTED, "INTEGER");
    params.put(COLUMN_ERROR_CODE, "INTEGER");
    params.put(COLUMN_DEPLOYMENT_TYPE, "INTEGER");
    params.put(COLUMN_CHECKSUM, "TEXT");
    params.put(COLUMN_DOWNLOAD_ID, "INTEGER");
    params.put(COLUMN_ERROR_DESCRIPTION, "TEXT");
    params.put(COLUMN_EXTRACT_ARCHIVE, "INTEGER");
    params.put(COLUMN_UUID, "TEXT");
    createTable(aDatabase, TABLE_FILE_DEPLOYMENT, params);
  }

  @Override
  protected void onUpgradeTables(SQLiteDatabase aDatabase, int aOldVersion) {
    // The cases have no break. An upgrade from version 1 runs both addColumn calls, an upgrade
    // from version 2 adds only uuid, and any other old version matches default and changes
    // nothing.
    switch (aOldVersion) {
      case 1:
        addColumn(aDatabase, TABLE_FILE_DEPLOYMENT,
            "ADD COLUMN " + COLUMN_EXTRACT_ARCHIVE + " INTEGER");
      case 2:
        addColumn(aDatabase, TABLE_FILE_DEPLOYMENT,
            "ADD COLUMN " + COLUMN_UUID + " TEXT");
      default:
        break;
    }
  }

  @Override
  public void saveDeployment(FileDownload aData) {
    FileLogger.verbose("FileDeploymentDatabase", "saveData()");

    // If no row ID specified, trying to find the existing one.
    if (aData.getId() == null) {
      // This is an equality match on deployment_id. When a row is found, its _id is copied into
      // aData, so the write below carries that row's ID; with no match the ID stays null.
      Map<String, String> conditions = new HashMap<>();
      conditions.put(COLUMN_DEPLOYMENT_ID,
          String.valueOf(aData.getDeploymentId()));
      SQLiteDatabase db = getReadableDatabase();
      ContentValues row = querySingle(db, TABLE_FILE_DEPLOYMENT, conditions);
      if (row != null && row.containsKey("_id")) {
        aData.setId(row.getAsLong("_id"));
      }
    }

    // Generate UUID for the record.
    aData.setUuid(UUID.randomUUID().toString());

    // Save data row.
    SQLiteDatabase db = getWritableDatabase();
    // A new random UUID is set on every call, even when an existing row was found, so the stored
    // uuid changes with each save.
    saveRow(db, TABLE_FILE_DEPLOYMENT, aData.getValues());
  }

  @Override
  public List loadWaitingPermissionsDeployments() {
    FileLogger.verbose("FileDeploymentDatabase",
                       "loadWaitingPermissionsDeployment()");
    List result = new ArrayList<>();
    List processedFileIds = new ArrayList<>();
    Map<String, String> conditions = new HashMap<>();
    conditions.put(COLUMN_STATUS,
        String.valueOf(ResultCode.WAITING_FOR_PERMISSION.getCode()));
    SQLiteDatabase db = getReadableDatabase();
    // Newest first by timestamp, so the first row seen for each file GUID is that file's latest
    // waiting record.
    List<ContentValues> recordList = queryRows(db, TABLE_FILE_DEPLOYMENT,
        conditions, 0, COLUMN_TIMESTAMP + " DESC");
    for (ContentValues row : recordList) {
      String fileId = row.getAsString(COLUMN_FILE_GUID);
      // Older rows for a GUID already seen are skipped. For example, rows for GUID A at timestamps
      // 9 and 5 yield only the one at 9. Rows with a null GUID collapse to the first such row,
      // because ArrayList.contains matches null.
      if (!processedFileIds.contains(fileId)) {
        processedFileIds.add(fileId);
        result.add(new FileDownload(row));
      }
    }
    return result;
  }

  @Override
  public boolean hasDeployments() {
    SQLiteDatabase db = getReadableDatabase();
    // Counts every row regardless of status or reported flag.
    return DatabaseUtils.queryNumEntries(db, TABLE_FILE_DEPLOYMENT) > 0;
  }

  @Override
  public List loadPendingDeployments() {
    FileLogger.verbose("FileDeploymentDatabase", "loadPendingData()");
    List result = new ArrayList<>();
    Map<String, String> conditions = new HashMap<>();
    // This condition stays in the map for all three queries below; only the status entry is
    // replaced each time.
    conditions.put(COLUMN_CURRENT_STATUS_REPORTED, "0");

    // Load completed.
    conditions.put(COLUMN_STATUS, String.valueOf(ResultCode.COMPLETED.getCode()));
    List<ContentValues> recordList =
        queryList(getReadableDatabase(), TABLE_FILE_DEPLOYMENT, conditions);
    for (ContentValues row : recordList)
      result.add(new FileDownload(row));

    // Load failed.
    conditions.put(COLUMN_STATUS, String.valueOf(ResultCode.FAILED.getCode()));
    // put replaces the COMPLETED value, so this query selects reported=0 rows with FAILED status.
    recordList =
        queryList(getReadableDatabase(), TABLE_FILE_DEPLOYMENT, conditions);
    for (ContentValues row : recordList)
      result.add(new FileDownload(row));

    // Load waiting for permission.
    conditions.put(
        COLUMN_STATUS, String.valueOf(ResultCode.WAITING_FOR_PERMISSION
            .getCode()));
    recordList =
        queryList(getReadableDatabase(), TABLE_FILE_DEPLOYMENT, conditions);
    for (ContentValues row : recordList)
      result.add(new FileDownload(row));

    // Rows are grouped by status in this order: completed, then failed, then waiting for
    // permission. Each row has a single status, so none appears twice.
    return result;
  }

  @Override
  public boolean deleteDeployment(Long aDeploymentId) {
    FileLogger.verbose("FileDeploymentDatabase", "deleteData(), aDeploymentId="
        + aDeploymentId);
    Map<String, String> conditions = new HashMap<>();
    // String.valueOf on a null Long yields the text "null", which then becomes the condition
    // value.
    conditions.put(COLUMN_DEPLOYMENT_ID, String.valueOf(aDeploymentId));
    SQLiteDatabase db = getWritableDatabase();
    return deleteRows(db, TABLE_FILE_DEPLOYMENT, conditions);
  }

  @Override
  public List loadIncompleteDeployments() {
    FileLogger.verbose("FileDeploymentDatabase", "loadIncompleteData()");
    List result = new ArrayList<>();
    Map<String, String> conditions = new HashMap<>();
    // Selects only IN_PROGRESS rows, whatever their reported flag.
    conditions.put(COLUMN_STATUS,
        String.valueOf(ResultCode.IN_PROGRESS.getCode()));
    List<ContentValues> recordList =
        queryList(getReadableDatabase(), TABLE_FILE_DEPLOYMENT, conditions);
    for (ContentValues row : recordList)
      result.add(new FileDownload(row));
    return result;
  }

  @Override
  public FileDownload loadDeploymentByDownloadId(long aDownloadId) {
    FileLogger.verbose("FileDeploymentDatabase", "loadData(), aDownloadId="
        + aDownloadId);
    // Only negative IDs are rejected, before any database access; zero is accepted.
    if (aDownloadId < 0) {
      throw new IllegalArgumentException("aDownloadId is invalid");
    }
    Map<String, String> conditions = new HashMap<>();
    conditions.put(COLUMN_DOWNLOAD_ID, String.valueOf(aDownloadId));
    return loadDeploymentData(conditions);
  }

  @Override
  public FileDownload loadDeploymentByDeploymentId(long aDeploymentId) {
    FileLogger.verbose("FileDeploymentDatabase", "loadData(), aDeploymentId="
        + aDeploymentId);
    // Same rule as the download ID check: negatives throw, zero passes.
    if (aDeploymentId < 0) {
      throw new IllegalArgumentException("aDeploymentId is invalid");
    }
    Map<String, String> conditions = new HashMap<>();
    conditions.put(COLUMN_DEPLOYMENT_ID, String.valueOf(aDeploymentId));
    return loadDeploymentData(conditions);
  }

  /**
   * Shared by both single-record lookups. It returns null when querySingle finds no row and
   * otherwise wraps the row it returns.
   */
  private FileDownload loadDeploymentData(Map aConditions) {
    ContentValues row = querySingle(getReadableDatabase(), TABLE_FILE_DEPLOYMENT, aConditions);
    return row != null ? new FileDownload(row) : null;
  }

  @Override
  public List loadCompletedDeployments(boolean aUniqueDeployments,
                                        boolean aStatusUpdates) {
    FileLogger.verbose("FileDeploymentDatabase", "loadCompletedDeployments()");
    List result = new ArrayList<>();
    List processedFileIds = new ArrayList<>();
    Map<String, String> conditions = new HashMap<>();
    // Without status updates only rows of type DEPLOYMENT qualify; with them, every deployment
    // type is allowed.
    if (!aStatusUpdates)
      conditions.put(COLUMN_DEPLOYMENT_TYPE, DeploymentType.DEPLOYMENT.getCode());
    conditions.put(COLUMN_STATUS, String.valueOf(ResultCode.COMPLETED.getCode()));
    // Ordering is requested only in the unique case, where newest-first makes the dedup keep each
    // file's latest row. Otherwise the row order is left to the query.
    String orderBy = aUniqueDeployments ? COLUMN_TIMESTAMP + " DESC" : null;
    List<ContentValues> recordList =
        queryRows(getReadableDatabase(), TABLE_FILE_DEPLOYMENT, conditions, 0,
            orderBy);
    for (ContentValues row : recordList) {

      // If only last deployments must be loaded, check if it was already
      // processed.
      if (aUniqueDeployments) {
        // For example, completed rows for GUID A at 9 and 5 and GUID B at 7 give A@9 and B@7 when
        // unique, and all three rows otherwise.
        String fileId = row.getAsString(COLUMN_FILE_GUID);
        if (processedFileIds.contains(fileId))
          continue;
        processedFileIds.add(fileId);
      }
      result.add(new FileDownload(row));
    }
    return result;
  }
}
