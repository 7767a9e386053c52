/*
 * Stores Exchange sync settings in the pending_exhange_account table at database version 3,
 * mapping rows to and from SyncSettings. Lookups by guid, by email or with no filter each return
 * the matching row with the highest _id, or null. Saving matches a stored row by email alone, so a
 * record without an id that shares a stored email overwrites that row. Older databases receive the
 * password and guid columns through the fall-through upgrade switch.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.data.SyncSettings;
import logging.FileLogger;

/**
 * Database used to store Exchange policies.
 */
class ExchangePolicyDatabase extends BaseDatabaseHelper implements PolicyDatabase {

    public ExchangePolicyDatabase( final Context aContext) {
        super( aContext, "db_exchange_policy", 3);
    }  

    /**
     * The order of the columns after the added _id primary key follows HashMap iteration. The
     * password and guid columns listed here are the ones older databases get from the upgrade
     * cases.
     */
    @Override
    protected void onCreateTables( final SQLiteDatabase aDatabase) {
        // Create Exchange table
        Map<String, String> tFields = new HashMap<String, String>();
        tFields.put( "account_id", "INTEGER");
        tFields.put( "email", "TEXT");
        tFields.put( "domain", "TEXT");
        tFields.put( "server", "TEXT");
        tFields.put( "user", "TEXT");
        tFields.put( "sync_contacts", "INTEGER");
        tFields.put( "sync_notes", "INTEGER");
        tFields.put( "sync_tasks", "INTEGER");
        tFields.put( "sync_calendar", "INTEGER");
        tFields.put( "account_name", "TEXT");
        tFields.put( "use_ssl", "INTEGER");
        tFields.put( "default_account", "INTEGER");
        tFields.put( "days_to_sync", "INTEGER");
        tFields.put( "peak_schedule", "INTEGER");
        tFields.put( "off_peak_schedule", "INTEGER");
        tFields.put( "peak_start", "INTEGER");
        tFields.put( "peak_end", "INTEGER");
        tFields.put( "peak_days", "INTEGER");
        tFields.put( "roaming_setting", "INTEGER");
        tFields.put( "password", "TEXT");
        tFields.put( "guid", "TEXT");
        this.createTable( aDatabase, "pending_exhange_account", tFields);
    }

    @Override
    protected void onUpgradeTables( final SQLiteDatabase aDatabase, final int aVersion) {
        // The cases fall through. From version 1 both password and guid are added, and from
        // version 2 only guid.
        switch( aVersion) {

            case 1: // Added password-field to Exchange table
                this.addColumn( aDatabase, "pending_exhange_account", 
                    "ADD COLUMN password TEXT");

            case 2: // Added GUID-field to Exchange table
                this.addColumn( aDatabase, "pending_exhange_account", 
                    "ADD COLUMN guid TEXT");
                
            default:
                break;
        }
    }

    /**
     * A null or empty guid throws IllegalArgumentException. No match returns null.
     */
    @Override
    public SyncSettings findByGuid( final String aGuid) {

        FileLogger.verbose( "SAFEExchangePolicyDatabase", "loadDataByGUID(), aGuid=" + aGuid);

        if(TextUtils.isEmpty( aGuid) == true) {
            throw new IllegalArgumentException( "aGuid is a mandatory parameter");
        }

        Map<String, String> tFilters = new HashMap<String, String>();
        tFilters.put( "guid", aGuid);
        ContentValues tExchangePolicy = this.querySingle( this.getReadableDatabase(), "pending_exhange_account", tFilters);

        SyncSettings tSyncSettings = tExchangePolicy != null ? new SyncSettings( tExchangePolicy) : null;

        return tSyncSettings;
    }

    @Override
    public SyncSettings findByName( final String aEmail) {

        FileLogger.verbose( "SAFEExchangePolicyDatabase", "loadDataByEmail(), aEmail=" + aEmail);

        Map<String, String> tFilters = new HashMap<String, String>();

        // A null email leaves the filter map empty, so the query has no WHERE clause and returns
        // the newest row of the table.
        if( aEmail != null) {
            tFilters.put( "email", aEmail);
        }

        ContentValues tExchangePolicy = this.querySingle( this.getReadableDatabase(), "pending_exhange_account", tFilters);
        SyncSettings tSyncSettings = tExchangePolicy != null ? new SyncSettings( tExchangePolicy) : null;

        return tSyncSettings;
    }

    /**
     * Returns one SyncSettings, the row with the highest _id, not every row. Returns null on an
     * empty table.
     */
    @Override
    public SyncSettings loadAll() {

        FileLogger.verbose( "SAFEExchangePolicyDatabase", "loadData()");

        ContentValues tExchangePolicy = this.querySingle( this.getReadableDatabase(), "pending_exhange_account", null);
        SyncSettings tSyncSettings = tExchangePolicy != null ? new SyncSettings( tExchangePolicy) : null;

        return tSyncSettings;
    }

    @Override
    public void save( final SyncSettings aContainer) {

        FileLogger.verbose( "SAFEExchangePolicyDatabase", "saveData()");

        // Update the surrogate key value if the state has been already persisted and we don't have the row id
        if( aContainer.getId() == null) {
            // Matches on email only. A null email becomes email ISNULL, and when several rows
            // share an email the highest _id is reused.
            Map<String, String> tFilters = new HashMap<String, String>();
            tFilters.put( "email", aContainer.getEmail());
            ContentValues tStoredSettings = this.querySingle( this.getReadableDatabase(), "pending_exhange_account", tFilters);
            if(( tStoredSettings != null) && (tStoredSettings.containsKey( "_id") == true)) {
                aContainer.setId( tStoredSettings.getAsLong( "_id"));
            }
        }

        // Updates the row when the values carry _id and inserts otherwise. The success flag is
        // dropped.
        this.saveRow( this.getWritableDatabase(), "pending_exhange_account", aContainer.getValues());
    }

    /**
     * Deletes by primary key given as text. Returns true only when a row was removed.
     */
    @Override
    public boolean deleteById( final long aDatabaseID) {

        FileLogger.verbose( "SAFEExchangePolicyDatabase", "deleteData(), aDatabaseID=" + aDatabaseID);

        Map<String, String> tFilters = new HashMap<String, String>();
        tFilters.put( "_id", String.valueOf( aDatabaseID));
        return this.deleteRows( this.getWritableDatabase(), "pending_exhange_account", tFilters);
    }
}
