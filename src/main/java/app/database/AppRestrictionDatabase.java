/*
 * Keeps package restriction rows in app_restriction, each linking a package name to a list type
 * code and to the deployment guid that stored it. Rows can be listed by deployment guid or by list
 * type. They can be removed for a whole deployment or for one package within it, and saved with id
 * reuse keyed on package and list type. Every lookup builds a column-to-value map and hands it to
 * the inherited helpers, which run the SQL; results come back wrapped as PackageRestrictionRecord
 * objects.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.data.PackageRestrictionRecord;
import app.model.PackageListMode;
import logging.FileLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AppRestrictionDatabase extends BaseDatabaseHelper implements ProfileStore {

    public AppRestrictionDatabase(Context context) {
        super(context, "db_app_restrictions", 1);
    }

    @Override
    protected void onCreateTables(SQLiteDatabase aDatabase) {
        Map<String, String> lColumns = new HashMap<>();
        lColumns.put("package_name", "TEXT");
        // restriction_type holds the PackageListMode code and deployment_guid holds the owning
        // deployment; loads and deletes filter on these two columns.
        lColumns.put("restriction_type", "INTEGER");
        lColumns.put("deployment_guid", "TEXT");
        createTable(aDatabase, "app_restriction", lColumns);
    }

    @Override
    protected void onUpgradeTables(SQLiteDatabase aDatabase, int aVersion) {

    }

    @Override
    public List loadByGuid(String aGuid) {
        // A null or empty guid throws before the database is touched.
        if (TextUtils.isEmpty(aGuid)) {
            throw new IllegalArgumentException("aGuid is a mandatory parameter");
        }

        FileLogger.verbose("AppRestrictionDatabase", "loadData(), aGuid=" + aGuid);
        List<PackageRestrictionRecord> lItems = new ArrayList<>();
        Map<String, String> lRestrictions = new HashMap<>();
        lRestrictions.put("deployment_guid", aGuid);
        for (ContentValues cContainer : queryList(getReadableDatabase(), "app_restriction", lRestrictions)) {
            lItems.add(new PackageRestrictionRecord(cContainer));
        }
        FileLogger.verbose("AppRestrictionDatabase", "loadData(), found " + lItems.size() + " rows");
        return lItems;
    }

    @Override
    public List loadByQuery(PackageListMode aQuery) {
        FileLogger.verbose("AppRestrictionDatabase", "loadData(), aGuid=" + aQuery);
        List<PackageRestrictionRecord> lItems = new ArrayList<>();
        Map<String, String> lRestrictions = new HashMap<>();
        // Filters on list type alone, so rows from every deployment sharing that code come back
        // together. aQuery must be non-null because its code is read here.
        lRestrictions.put("restriction_type", aQuery.getCode());
        for (ContentValues cContainer : queryList(getReadableDatabase(), "app_restriction", lRestrictions)) {
            lItems.add(new PackageRestrictionRecord(cContainer));
        }
        FileLogger.verbose("AppRestrictionDatabase", "loadData(), found " + lItems.size() + " rows");
        return lItems;
    }

    @Override
    public boolean deleteByGuid(String aGuid) {
        if (TextUtils.isEmpty(aGuid)) {
            throw new IllegalArgumentException("aGuid is a mandatory parameter");
        }

        FileLogger.verbose("AppRestrictionDatabase", "deleteData(), aGuid=" + aGuid);
        Map<String, String> lRestrictions = new HashMap<>();
        lRestrictions.put("deployment_guid", aGuid);
        // Removes every row stored under this guid, whatever its package or list type. The boolean
        // is the helper's result, passed through unchanged.
        return deleteRows(getWritableDatabase(), "app_restriction", lRestrictions);
    }

    @Override
    public boolean deleteByGuidAndPackageName(String aGuid, String aPackageName) {
        // Both arguments are required; either one being null or empty throws before any delete
        // runs.
        if (TextUtils.isEmpty(aGuid)) {
            throw new IllegalArgumentException("aGuid is a mandatory parameter");
        }

        if (TextUtils.isEmpty(aPackageName)) {
            throw new IllegalArgumentException("aPackageName is a mandatory parameter");
        }

        FileLogger.verbose("AppRestrictionDatabase", "deleteData(), aGuid=" + aGuid + ", aPackageName=" + aPackageName);
        Map<String, String> lRestrictions = new HashMap<>();
        lRestrictions.put("deployment_guid", aGuid);
        // With both columns in the map, only this package's rows under this deployment are
        // removed, for every list type.
        lRestrictions.put("package_name", aPackageName);
        return deleteRows(getWritableDatabase(), "app_restriction", lRestrictions);
    }

    @Override
    public void saveEntry(PackageRestrictionRecord aContainer) {
        FileLogger.verbose("AppRestrictionDatabase", "saveData()");
        // The lookup matches on package name and restriction type, not on deployment guid. Each
        // package keeps one row per list type, owned by the deployment that saved it last, since
        // the removers lift every row stored under their own guid. With several matches, the id
        // comes from whichever single row querySingle returns.
        if (aContainer.getId() == null) {
            // Reuse the id of an existing row for the same package and list type
            Map<String, String> lRestrictions = new HashMap<>();
            lRestrictions.put("package_name", aContainer.getPackageName());
            // getRestrictionType must be non-null here, since its code is read before the query
            // runs.
            lRestrictions.put("restriction_type", aContainer.getRestrictionType().getCode());
            ContentValues lData = querySingle(getReadableDatabase(), "app_restriction", lRestrictions);
            if (lData != null && lData.containsKey("_id")) {
                aContainer.setId(lData.getAsLong("_id"));
            }
        }
        // The values reach saveRow after any matched _id was copied into the record.
        saveRow(getWritableDatabase(), "app_restriction", aContainer.getValues());
    }
}
