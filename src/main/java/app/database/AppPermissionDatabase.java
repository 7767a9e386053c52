/*
 * Stores per-package permission values in the app_permission table of a dedicated SQLite database
 * and serves them through ContainerStore. Reads select rows by package name and wrap each row in a
 * PermissionRecord. Saves first look for a row with the same package and permission name, so an
 * unsaved record picks up that row's id. All SQL work goes through the inherited create, query and
 * save helpers.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.data.PermissionRecord;
import logging.FileLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AppPermissionDatabase extends BaseDatabaseHelper implements ContainerStore {

    public AppPermissionDatabase(Context context) {
        // Schema version 1. onUpgradeTables has no steps, so raising this number alone changes no
        // table.
        super(context, "db_app_permissions", 1);
    }

    @Override
    protected void onCreateTables(SQLiteDatabase aDatabase) {
        Map<String, String> lColumns = new HashMap<>();
        lColumns.put("package_name", "TEXT");
        lColumns.put("permission_name", "TEXT");
        lColumns.put("permission_value", "INTEGER");
        createTable(aDatabase, "app_permission", lColumns);
    }

    @Override
    protected void onUpgradeTables(SQLiteDatabase aDatabase, int aVersion) {

    }

    @Override
    public List loadByGuid(String aPackageName) {
        // A null or empty package name throws before any query runs, so callers get an exception
        // rather than an empty list.
        if (TextUtils.isEmpty(aPackageName)) {
            throw new IllegalArgumentException("aPackageName is a mandatory parameter");
        }

        FileLogger.verbose("AppPermissionDatabase", "loadData(), aPackageName=" + aPackageName);
        List<PermissionRecord> lItems = new ArrayList<>();
        Map<String, String> lRestrictions = new HashMap<>();
        lRestrictions.put("package_name", aPackageName);
        // The argument is matched against package_name only, so one call returns every permission
        // row stored for that package. No match gives an empty list.
        for (ContentValues cContainer : queryList(getReadableDatabase(), "app_permission", lRestrictions)) {
            lItems.add(new PermissionRecord(cContainer));
        }
        FileLogger.verbose("AppPermissionDatabase", "loadData(), found " + lItems.size() + " rows");
        return lItems;
    }

    @Override
    public void saveItem(PermissionRecord aContainer) {
        FileLogger.verbose("AppPermissionDatabase", "saveData()");
        // Only records without an id trigger the lookup, and a record that already has one keeps
        // it. When no row matches, the id stays null.
        if (aContainer.getId() == null) {
            // Reuse the id of an existing row for the same package and permission
            Map<String, String> lRestrictions = new HashMap<>();
            lRestrictions.put("package_name", aContainer.getPackageName());
            lRestrictions.put("permission_name", aContainer.getPermissionName());
            ContentValues lData = querySingle(getReadableDatabase(), "app_permission", lRestrictions);
            if (lData != null && lData.containsKey("_id")) {
                aContainer.setId(lData.getAsLong("_id"));
            }
        }
        // The values handed to saveRow are read after any id was copied in, so a matched row's _id
        // travels with them.
        saveRow(getWritableDatabase(), "app_permission", aContainer.getValues());
    }
}
