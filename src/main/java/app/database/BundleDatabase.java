package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.data.InstallRecord;
import app.model.ActionState;
import app.model.DeploymentType;
import logging.FileLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A database for storing application deployments. Package names are the lookup key for store
 * (AFW) deployments, deployment IDs for the others.
 */
class BundleDatabase extends BaseDatabaseHelper implements ShortcutStore {

  private static final String DATABASE_NAME = "db_app_deployments";
  private static final int DATABASE_VERSION = 1;

  private static final String TABLE_APP_DEPLOYMENT = "app_deployment";

  public BundleDatabase(Context aContext) {
    super(aContext, DATABASE_NAME, DATABASE_VERSION);
  }

  @Override
  protected void onCreateTables(SQLiteDatabase aDatabase) {
    Map<String, String> params = new HashMap<>();
    params.put("allowed_over_metered", "INTEGER");
    params.put("checksum", "TEXT");
    params.put("current_status_reported", "INTEGER");
    params.put("deployment_id", "INTEGER");
    params.put("deployment_type", "INTEGER");
    params.put("download_id", "INTEGER");
    params.put("error_code", "INTEGER");
    params.put("error_description", "TEXT");
    params.put("has_shortcut", "INTEGER");
    params.put("install_referrer", "TEXT");
    params.put("install_timer_uuid_new", "TEXT");
    params.put("installation_method", "INTEGER");
    params.put("package_name", "TEXT");
    params.put("package_url", "TEXT");
    params.put("status", "INTEGER");
    params.put("timestamp", "INTEGER");
    params.put("uuid", "TEXT");
    params.put("version_codes", "TEXT");
    createTable(aDatabase, TABLE_APP_DEPLOYMENT, params);
  }

  @Override
  protected void onUpgradeTables(SQLiteDatabase aDatabase, int aOldVersion) {
    // This is the initial version - nothing to upgrade
    switch (aOldVersion) {
      default:
        break;
    }
  }

  @Override
  public void saveEntry(InstallRecord aRecord) {
    FileLogger.verbose("BundleDatabase", "saveData()");
    // A new record for a deployment ID that is already stored replaces that row.
    if (aRecord.getId() == null && aRecord.getDeploymentId() != null) {
      Map<String, String> conditions = new HashMap<>();
      conditions.put("deployment_id", String.valueOf(aRecord.getDeploymentId()));
      ContentValues row = querySingle(getReadableDatabase(), TABLE_APP_DEPLOYMENT, conditions);
      if (row != null && row.containsKey("_id")) {
        aRecord.setId(row.getAsLong("_id"));
      }
    }
    saveRow(getWritableDatabase(), TABLE_APP_DEPLOYMENT, aRecord.getValues());
  }

  /**
   * Records whose current status has not been reported to the server yet.
   */
  @Override
  public List loadPending() {
    FileLogger.verbose("BundleDatabase", "loadPendingData()");
    Map<String, String> conditions = new HashMap<>();
    conditions.put("current_status_reported", "0");
    return toRecords(queryList(getReadableDatabase(), TABLE_APP_DEPLOYMENT, conditions));
  }

  /**
   * Records that have neither completed nor failed yet.
   */
  @Override
  public List loadIncomplete() {
    FileLogger.verbose("BundleDatabase", "loadIncompleteData()");
    List result = new ArrayList<>();
    for (ContentValues row : queryAll(getReadableDatabase(), TABLE_APP_DEPLOYMENT)) {
      InstallRecord record = new InstallRecord(row);
      if (record.getStatus() != ActionState.COMPLETED && record.getStatus() != ActionState.FAILED) {
        result.add(record);
      }
    }
    return result;
  }

  @Override
  public InstallRecord loadByDeploymentId(long aDeploymentId) {
    Map<String, String> conditions = new HashMap<>();
    conditions.put("deployment_id", String.valueOf(aDeploymentId));
    return loadSingle(conditions);
  }

  /**
   * The newest record of the package.
   */
  @Override
  public InstallRecord loadByPackageName(String aPackageName) {
    Map<String, String> conditions = new HashMap<>();
    conditions.put("package_name", aPackageName);
    return loadSingle(conditions);
  }

  /**
   * The newest record of the package with the given deployment type.
   */
  @Override
  public InstallRecord loadByPackageNameAndType(String aPackageName, DeploymentType aDeploymentType) {
    Map<String, String> conditions = new HashMap<>();
    conditions.put("package_name", aPackageName);
    conditions.put("deployment_type", aDeploymentType.getCode());
    return loadSingle(conditions);
  }

  @Override
  public InstallRecord loadByDownloadId(long aDownloadId) {
    Map<String, String> conditions = new HashMap<>();
    conditions.put("download_id", String.valueOf(aDownloadId));
    return loadSingle(conditions);
  }

  /**
   * Looks a record up by its UUID, which status replies carry as their target ID.
   */
  @Override
  public InstallRecord loadByUuid(String aUuid) {
    Map<String, String> conditions = new HashMap<>();
    conditions.put("uuid", aUuid);
    return loadSingle(conditions);
  }

  private InstallRecord loadSingle(Map<String, String> aConditions) {
    ContentValues row = querySingle(getReadableDatabase(), TABLE_APP_DEPLOYMENT, aConditions);
    return row != null ? new InstallRecord(row) : null;
  }

  private List toRecords(List<ContentValues> aRows) {
    List result = new ArrayList<>();
    for (ContentValues row : aRows) {
      result.add(new InstallRecord(row));
    }
    return result;
  }
}
