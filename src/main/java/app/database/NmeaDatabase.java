/*
 * Keeps NMEA quality samples in the nmea table: satellite count, a timestamp, and the hdop and
 * vdop values stored as text. Callers can fetch the latest sample at or before a time, list every
 * row id with its timestamp, or prune old rows, either all of them or all except a given set of
 * ids. Reads and deletes use raw cursors and where clauses on nmea_timestamp; only saving goes
 * through saveRow.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.data.PositionQuality;
import logging.FileLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class NmeaDatabase extends BaseDatabaseHelper implements StatusStore {

    public NmeaDatabase(Context context) {
        super(context, "db_nmea", 1);
    }

    @Override
    protected void onCreateTables(SQLiteDatabase aDatabase) {
        Map<String, String> lColumns = new HashMap<>();
        lColumns.put("satellite_count", "INTEGER");
        lColumns.put("nmea_timestamp", "INTEGER");
        lColumns.put("hdop", "TEXT");
        lColumns.put("vdop", "TEXT");
        createTable(aDatabase, "nmea", lColumns);
    }

    @Override
    protected void onUpgradeTables(SQLiteDatabase aDatabase, int aVersion) {

    }

    // Returns the most recent entry at or before the given timestamp
    @Override
    public PositionQuality loadById(long aLimit) {
        FileLogger.verbose("NMEADatabase", "loadData(), aLimit=" + aLimit);
        PositionQuality lContainer = null;
        SQLiteDatabase lDatabase = getReadableDatabase();
        // The LIMIT is appended through the orderBy argument, so at most one row comes back. For
        // example, samples at 100, 200 and 300 with aLimit 250 yield the one at 200, while aLimit
        // 50 yields null.
        Cursor lCursor = lDatabase.query("nmea", null, "nmea_timestamp <= ?", new String[]{String.valueOf(aLimit)}, null, null, "nmea_timestamp DESC LIMIT 1");
        if (lCursor != null) {
            if (lCursor.moveToFirst()) {
                ContentValues lData = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(lCursor, lData);
                lContainer = new PositionQuality(lData);
            }

            if (!lCursor.isClosed()) {
                lCursor.close();
            }
        }
        return lContainer;
    }

    @Override
    public Map getTimestamps() {
        FileLogger.verbose("NMEADatabase", "getTimestamps()");
        Map<Integer, Long> lTimestamps = new HashMap<>();
        SQLiteDatabase lDatabase = getReadableDatabase();
        // With no selection, every row's id and timestamp are read into the map, ids as Integer
        // and timestamps as Long.
        Cursor lCursor = lDatabase.query("nmea", new String[]{"_id", "nmea_timestamp"}, null, null, null, null, null);
        if (lCursor != null) {
            if (lCursor.moveToFirst()) {
                do {
                    lTimestamps.put(lCursor.getInt(lCursor.getColumnIndex("_id")), lCursor.getLong(lCursor.getColumnIndex("nmea_timestamp")));
                } while (lCursor.moveToNext());
            }

            if (!lCursor.isClosed()) {
                lCursor.close();
            }
        }
        return lTimestamps;
    }

    @Override
    public boolean deleteNonMatchingData(long aLimit, List aIds) {
        FileLogger.verbose("NMEADatabase", "deleteNonMatchingData(), aTimestampLimit=" + aLimit + "aIds.size()=" + aIds.size());
        SQLiteDatabase lDatabase = getWritableDatabase();
        // The ids are joined with commas into the IN list. For example, aLimit 500 with ids 3 and
        // 7 gives nmea_timestamp <= 500 AND _id NOT IN (3,7), which deletes old rows except those
        // two. aIds must be non-null because size() is called in the log line above.
        String lStatement = "nmea_timestamp <= " + aLimit + " AND _id NOT IN (" + TextUtils.join(",", aIds) + ")";

        return lDatabase.delete("nmea", lStatement, null) > 0;
    }

    @Override
    public boolean deleteUpTo(long timestampLimit) {
        FileLogger.verbose("NMEADatabase", "deleteData(), aTimestampLimit=" + timestampLimit);
        SQLiteDatabase lDatabase = getWritableDatabase();
        // The limit is inclusive, so rows stamped exactly at timestampLimit are removed too. The
        // result is true only if the delete count is positive.
        return lDatabase.delete("nmea", "nmea_timestamp <= " + timestampLimit, null) > 0;
    }

    @Override
    public void saveStatus(PositionQuality aContainer) {
        FileLogger.verbose("NMEADatabase", "saveData()");
        // Every call passes the sample's values to saveRow without checking for an existing row.
        saveRow(getWritableDatabase(), "nmea", aContainer.getValues());
    }
}
