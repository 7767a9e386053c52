package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.DeviceStatusType;
import logging.FileLogger;

/**
 * Database used to store device status values to the local database.
 * <p>
 * Tracks whether the current value of each status has been reported to the server.
 * </p>
 */
public class DeviceStatusDatabase extends BaseDatabaseHelper implements MaintenanceStore {

    public DeviceStatusDatabase( Context aContext) {
        // Schema version 1. No upgrade steps exist.
        super( aContext, "db_devicestatus", 1);
    }

    @Override
    public boolean valueChangedOrMissing( final DeviceStatusType aStatusType, final String aValue) {

        FileLogger.verbose( "DeviceStatusDatabase", "valueChangedOrMissing(), aType=" + aStatusType);

        // Returns true when the value is new or changed, in which case it is also stored as
        // unreported. Also returns true when the value is unchanged but not yet reported. Returns
        // false only for an unchanged value that has been reported.
        boolean tResult = true;

        // Try to find the requested data
        Map<String, String> tFilters = new HashMap<String, String> ();
        // Rows are keyed by String.valueOf(aStatusType). saveStatus stores the same form, and the
        // two must stay identical or lookups miss.
        tFilters.put( "type", String.valueOf( aStatusType));
        ContentValues tDatabaseRow = this.querySingle( this.getReadableDatabase(), "device_status", tFilters);

        if( tDatabaseRow == null) {

            // Status was not found at all -> store the value
            this.saveStatus( aStatusType, aValue);
        } else {

            String tSavedValue = tDatabaseRow.getAsString( "value");
            
            // A null-safe comparison, since && binds tighter than ||. Two nulls count as
            // unchanged.
            if(( tSavedValue == null) && ( aValue != null) || ( tSavedValue != null) && ( tSavedValue.equals( aValue) == false)) {
                
                // Stored value differs from the given one -> store the new value
                this.saveStatus( aStatusType, aValue);
            } else {
                
                // The value exists and has not been changed, check the status-reported column value
                int tStatusReported = tDatabaseRow.getAsInteger( "current_status_reported");
                tResult = tStatusReported == 0;
            }
        }

        return tResult;
    }

    @Override
    public void updateStatusesToReportedToServer() {

        // Marks every unreported row as reported.
        FileLogger.verbose( "DeviceStatusDatabase", "updateStatusesToReportedToServer()");

        // Try to find the requested data
        Map<String, String> tFilters = new HashMap<String, String> ();
        tFilters.put( "current_status_reported", String.valueOf( 0));
        List tStatusValues = this.queryList( this.getReadableDatabase(), "device_status", tFilters);

        for( Object tCurrent : tStatusValues) {
            
            @SuppressWarnings("unchecked")
            ContentValues tStatusRow = (ContentValues) tCurrent;

            // Mark status as reported to the server
            tStatusRow.put( "current_status_reported", Integer.valueOf( 1));
            // The row read back still holds its _id, so saveRow updates it in place.
            this.saveRow( this.getWritableDatabase(), "device_status", tStatusRow);
        }
    }

    @Override
    protected void onCreateTables( final SQLiteDatabase aDatabase) {
        // Create device status table
        Map<String, String> tFields = new HashMap<String, String>();
        tFields.put( "type", "INTEGER");
        tFields.put( "value", "TEXT");
        tFields.put( "current_status_reported", "INTEGER");
        this.createTable( aDatabase, "device_status", tFields);
    }

    @Override
    protected void onUpgradeTables( final SQLiteDatabase aDatabase, final int aVersion) {
        // This is the initial version - nothing to upgrade
        switch( aVersion) {

            default:
                break;
        }
    }
    
    /**
     * Any save, even of an unchanged value, resets current_status_reported to 0, so the status is
     * reported again.
     */
    public void saveStatus( final DeviceStatusType aType, final String aValue) {

        FileLogger.verbose( "DeviceStatusDatabase", "saveData()");
        
        // Try to find an old row
        Map<String, String> tFilters = new HashMap<String, String>();
        tFilters.put( "type", String.valueOf( aType));
        ContentValues tOldValue = this.querySingle( this.getReadableDatabase(), "device_status", tFilters);
        
        if( tOldValue == null) {
            
            // Create new value row
            tOldValue = new ContentValues();
            // Uses the same String.valueOf form as the lookup above.
            tOldValue.put( "type", String.valueOf( aType));
        }
        
        // Update old value with the new one
        tOldValue.put( "value", aValue);
        
        // Store status row for reporting
        tOldValue.put( "current_status_reported", Integer.valueOf( 0));
        this.saveRow( this.getWritableDatabase(), "device_status", tOldValue);
    }
}
