/*
 * Stores location fixes in the location table as provider code, longitude, latitude and fix time,
 * and reads them back as LocationFix objects. Fixes can be read all at once, within an inclusive
 * time window, or as a map from GPS row ids to fix times. They can be pruned by time or by row id.
 * The window and GPS queries use raw cursors instead of the inherited helpers, and each closes its
 * cursor after copying the rows.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.data.LocationFix;
import app.model.LocationProvider;
import logging.FileLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LocationDatabase extends BaseDatabaseHelper implements ReportStore {

    public LocationDatabase(Context context) {
        super(context, "db_locations", 1);
    }

    @Override
    protected void onCreateTables(SQLiteDatabase aDatabase) {
        Map<String, String> lColumns = new HashMap<>();
        // provider holds a LocationProvider code; getGpsTimestamps filters on it.
        lColumns.put("provider", "INTEGER");
        // Coordinates are kept as floating point, while fix_time is the INTEGER that every time
        // filter here compares.
        lColumns.put("longitude", "REAL");
        lColumns.put("latitude", "REAL");
        lColumns.put("fix_time", "INTEGER");
        createTable(aDatabase, "location", lColumns);
    }

    @Override
    protected void onUpgradeTables(SQLiteDatabase aDatabase, int aVersion) {

    }

    @Override
    public List loadAll() {

        FileLogger.verbose("LocationDatabase", "loadData()");
        List<LocationFix> lItems = new ArrayList<>();
        List<ContentValues> lRows = queryRows(getReadableDatabase(), "location", null, 0, "fix_time");
        for (ContentValues cRow : lRows) {
            lItems.add(new LocationFix(cRow));
        }
        return lItems;
    }

    @Override
    public List loadBetween(long aStartTime, long aEndTime) {

        FileLogger.verbose("LocationDatabase", "loadData(), aStartTime=" + aStartTime + ", aEndTime=" + aEndTime);
        List<LocationFix> lItems = new ArrayList<>();
        SQLiteDatabase lDatabase = getReadableDatabase();
        // Both bounds are inclusive and passed as bound string arguments. For example, start 1000
        // and end 2000 return fixes at 1000, 1500 and 2000 but not 2001; a start after the end
        // matches nothing. No orderBy is given.
        Cursor lCursor = lDatabase.query("location", null, "fix_time >= ? AND fix_time <= ?", new String[]{String.valueOf(aStartTime), String.valueOf(aEndTime)}, null, null, null);
        if (lCursor != null) {
            if (lCursor.moveToFirst()) {
                do {
                    ContentValues lData = new ContentValues();
                    // Each row is copied into a fresh ContentValues, so every LocationFix gets its
                    // own values.
                    DatabaseUtils.cursorRowToContentValues(lCursor, lData);
                    lItems.add(new LocationFix(lData));
                } while (lCursor.moveToNext());
            }

            if (!lCursor.isClosed()) {
                lCursor.close();
            }
        }
        return lItems;
    }

    // Maps row id to fix time for all GPS fixes
    @Override
    public Map getGpsTimestamps() {
        FileLogger.verbose("LocationDatabase", "getGPSTimestamps()");
        Map<Integer, Long> lTimestamps = new HashMap<>();
        SQLiteDatabase lDatabase = getReadableDatabase();
        // Only _id and fix_time are read, and only from rows whose provider equals the GPS code.
        // No match gives an empty map.
        Cursor lCursor = lDatabase.query("location", new String[]{"_id", "fix_time"}, "provider = ?", new String[]{String.valueOf(LocationProvider.GPS.getCode())}, null, null, null, null);
        if (lCursor != null) {
            if (lCursor.moveToFirst()) {
                do {
                    // The id is read with getInt and the time with getLong, giving Integer keys
                    // and Long values.
                    lTimestamps.put(lCursor.getInt(lCursor.getColumnIndex("_id")), lCursor.getLong(lCursor.getColumnIndex("fix_time")));
                } while (lCursor.moveToNext());
            }

            if (!lCursor.isClosed()) {
                lCursor.close();
            }
        }
        return lTimestamps;
    }

    @Override
    public boolean deleteUpTo(long timestampLimit) {
        FileLogger.verbose("LocationDatabase", "deleteData(), aTimestampLimit=" + timestampLimit);
        SQLiteDatabase lDatabase = getWritableDatabase();
        // Rows with fix_time equal to timestampLimit are removed as well. The result is true only
        // when the delete count is above zero.
        return lDatabase.delete("location", "fix_time <= " + timestampLimit, null) > 0;
    }

    @Override
    public boolean deleteById(long aId) {
        FileLogger.verbose("LocationDatabase", "deleteData(), aId=" + aId);
        Map<String, String> lRestrictions = new HashMap<>();
        // The numeric id is turned into a string because the filter map that deleteRows takes
        // holds strings.
        lRestrictions.put("_id", String.valueOf(aId));
        return deleteRows(getWritableDatabase(), "location", lRestrictions);
    }

    @Override
    public void saveReport(LocationFix aContainer) {
        FileLogger.verbose("LocationDatabase", "saveData()");
        // No existing row is looked up; each call hands the fix's values to saveRow as they are.
        saveRow(getWritableDatabase(), "location", aContainer.getValues());
    }
}
