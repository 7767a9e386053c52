package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.data.DeniedAccountRecord;
import app.data.PolicyRecord;
import app.data.RestrictionRecord;
import app.model.UserRestriction;
import logging.FileLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Android for Work restrictions policies: the runtime permission policy, the denied account
 * types and the user restrictions of every deployment, keyed by deployment GUID.
 */
class DeviceDatabase extends BaseDatabaseHelper implements ResourceStore {

  private static final String DATABASE_NAME = "db_afw_restrictions";
  private static final int DATABASE_VERSION = 1;

  private static final String TABLE_POLICY = "policy";
  private static final String TABLE_DENIED_ACCOUNT = "denied_account";
  private static final String TABLE_RESTRICTION = "restriction";

  public DeviceDatabase(Context aContext) {
    super(aContext, DATABASE_NAME, DATABASE_VERSION);
  }

  @Override
  protected void onCreateTables(SQLiteDatabase aDatabase) {
    Map<String, String> policy = new HashMap<>();
    policy.put("deployment_guid", "TEXT");
    policy.put("policy_value", "INTEGER");
    createTable(aDatabase, TABLE_POLICY, policy);

    Map<String, String> deniedAccount = new HashMap<>();
    deniedAccount.put("deployment_guid", "TEXT");
    deniedAccount.put("denied_account_type", "TEXT");
    createTable(aDatabase, TABLE_DENIED_ACCOUNT, deniedAccount);

    Map<String, String> restriction = new HashMap<>();
    restriction.put("deployment_guid", "TEXT");
    restriction.put("restriction_type", "INTEGER");
    restriction.put("restriction_value", "INTEGER");
    createTable(aDatabase, TABLE_RESTRICTION, restriction);
  }

  @Override
  protected void onUpgradeTables(SQLiteDatabase aDatabase, int aOldVersion) {
    // This is the initial version - nothing to upgrade
    switch (aOldVersion) {
      default:
        break;
    }
  }

  /**
   * Denied account types of every deployment.
   */
  @Override
  public List loadDeniedAccounts() {
    List result = new ArrayList<>();
    for (ContentValues row : queryAll(getReadableDatabase(), TABLE_DENIED_ACCOUNT)) {
      result.add(new DeniedAccountRecord(row));
    }
    return result;
  }

  /**
   * Removes one restriction of the deployment, so that it no longer takes part in the merge.
   */
  @Override
  public boolean removeRestriction(String aGuid, UserRestriction aRestriction) {
    FileLogger.verbose("DeviceDatabase", "removeRestriction(), aGuid=" + aGuid + ", aRestriction=" + aRestriction);
    Map<String, String> conditions = new HashMap<>();
    conditions.put("deployment_guid", aGuid);
    conditions.put("restriction_type", aRestriction.getCode());
    return deleteRows(getWritableDatabase(), TABLE_RESTRICTION, conditions);
  }

  @Override
  public void saveDeniedAccount(DeniedAccountRecord aRecord) {
    saveRow(getWritableDatabase(), TABLE_DENIED_ACCOUNT, aRecord.getValues());
  }

  /**
   * One policy row per deployment: a stored row of the same GUID is replaced.
   */
  @Override
  public void savePolicy(PolicyRecord aRecord) {
    if (aRecord.getId() == null) {
      Map<String, String> conditions = new HashMap<>();
      conditions.put("deployment_guid", aRecord.getDeploymentGuid());
      ContentValues row = querySingle(getReadableDatabase(), TABLE_POLICY, conditions);
      if (row != null && row.containsKey("_id")) {
        aRecord.setId(row.getAsLong("_id"));
      }
    }
    saveRow(getWritableDatabase(), TABLE_POLICY, aRecord.getValues());
  }

  /**
   * Removes every record of the deployment; true when any row was removed.
   */
  @Override
  public boolean deleteByGuid(String aGuid) {
    FileLogger.verbose("DeviceDatabase", "deleteData(), aGuid=" + aGuid);
    Map<String, String> conditions = new HashMap<>();
    conditions.put("deployment_guid", aGuid);
    SQLiteDatabase db = getWritableDatabase();
    boolean policy = deleteRows(db, TABLE_POLICY, conditions);
    boolean accounts = deleteRows(db, TABLE_DENIED_ACCOUNT, conditions);
    boolean restrictions = deleteRows(db, TABLE_RESTRICTION, conditions);
    return policy || accounts || restrictions;
  }

  @Override
  public boolean deleteDeniedAccountTypes(String aGuid) {
    Map<String, String> conditions = new HashMap<>();
    conditions.put("deployment_guid", aGuid);
    return deleteRows(getWritableDatabase(), TABLE_DENIED_ACCOUNT, conditions);
  }

  /**
   * User restrictions of every deployment.
   */
  @Override
  public List loadRestrictions() {
    List result = new ArrayList<>();
    for (ContentValues row : queryAll(getReadableDatabase(), TABLE_RESTRICTION)) {
      result.add(new RestrictionRecord(row));
    }
    return result;
  }

  /**
   * Runtime permission policies of every deployment.
   */
  @Override
  public List loadPolicies() {
    List result = new ArrayList<>();
    for (ContentValues row : queryAll(getReadableDatabase(), TABLE_POLICY)) {
      result.add(new PolicyRecord(row));
    }
    return result;
  }

  /**
   * One row per deployment and restriction type: a stored row of the same pair is replaced.
   */
  @Override
  public void saveRestriction(RestrictionRecord aRecord) {
    if (aRecord.getId() == null) {
      Map<String, String> conditions = new HashMap<>();
      conditions.put("deployment_guid", aRecord.getDeploymentGuid());
      conditions.put("restriction_type", aRecord.getRestrictionType().getCode());
      ContentValues row = querySingle(getReadableDatabase(), TABLE_RESTRICTION, conditions);
      if (row != null && row.containsKey("_id")) {
        aRecord.setId(row.getAsLong("_id"));
      }
    }
    saveRow(getWritableDatabase(), TABLE_RESTRICTION, aRecord.getValues());
  }

  @Override
  public boolean hasPolicy(String aGuid) {
    Map<String, String> conditions = new HashMap<>();
    conditions.put("deployment_guid", aGuid);
    return querySingle(getReadableDatabase(), TABLE_POLICY, conditions) != null;
  }
}
