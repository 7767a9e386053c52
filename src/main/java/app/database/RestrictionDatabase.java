package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.data.RestrictionRecord2;
import logging.FileLogger;

/**
 * Device specific Restriction information is stored to this database.
 */
class RestrictionDatabase extends BaseDatabaseHelper implements RestrictionDao {

    public RestrictionDatabase( final Context aContext) {
        // Schema version 1. onUpgradeTables has no steps yet.
        super( aContext,  "db_restrictions", 1);
    }  
    
    /**
     * Deletes the restrictions from the database.
     *
     * @param aGuid Unique restriction identifier.
     * @return True if operation successful, false otherwise. False will be returned if restriction was not found with the given identifier.
     * 
     * @throws IllegalArgumentException If aGuid is empty.
     */
    @Override
    public boolean deleteRestrictions( final String aGuid) {

        // TextUtils.isEmpty is true for null as well as for an empty string, so both throw.
        if(TextUtils.isEmpty( aGuid) == true) {
            throw new IllegalArgumentException( "aGuid is a mandatory parameter");
        }

        FileLogger.verbose( "RestrictionDatabase", "deleteData(), aGuid=" + aGuid);
        
        Map<String, String> tFilters = new HashMap<String, String>();
        // Removes every restriction row for this deployment. Returns false when none existed.
        tFilters.put( "deployment_guid", aGuid);
        return this.deleteRows( this.getWritableDatabase(), "restriction", tFilters);
    }

    /**
     * Loads restrictions from the database.
     * @param aGuid Unique restriction identifier.
     * @return Stored restriction information.
     * @throws IllegalArgumentException If aGuid is empty.
     */
    @Override
    public List loadRestrictions( final String aGuid) {

        if(TextUtils.isEmpty( aGuid) == true) {
            throw new IllegalArgumentException( "aGuid is a mandatory parameter");
        }
        
        FileLogger.verbose( "RestrictionDatabase", "loadData(), aGuid=" + aGuid);
        
        List tResult = new ArrayList();
        
        Map<String, String> tFilters = new HashMap<String, String>();
        tFilters.put( "deployment_guid", aGuid);
        // Rows arrive newest first, following the default _id DESC order of queryRows.
        List tRows = this.queryList( this.getReadableDatabase(), "restriction", tFilters);

        // Convert database rows to Java objects
        for( Object tCurrent : tRows) {

            @SuppressWarnings("unchecked")
            ContentValues tCurrentRow = (ContentValues)tCurrent;
            RestrictionRecord2 tRestriction = new RestrictionRecord2( tCurrentRow);
            tResult.add( tRestriction);
        }    
        
        FileLogger.verbose( "RestrictionDatabase", "loadData(), found " + tResult.size() + " rows");
        return tResult;
    }
    
    @Override
    protected void onCreateTables( final SQLiteDatabase aDatabase) {
        // Create restrictions table
        Map<String, String> tFields = new HashMap<String, String>();
        tFields.put( "restriction_type", "INTEGER");
        tFields.put( "restriction_value", "INTEGER");
        tFields.put( "deployment_guid", "TEXT");
        this.createTable( aDatabase, "restriction", tFields);
    }

    @Override
    protected void onUpgradeTables( final SQLiteDatabase aDatabase, final int aVersion) {
        // This is the initial version - nothing to upgrade
        switch( aVersion) {

            // When the version is raised, add a case for each old version above this default,
            // falling through to the newest step.
            default:
                break;
        }
    }
    
    /**
     * Saves the restriction to the database.
     *
     * @param aRestriction Restriction information to be saved.
     */
    @Override
    public void saveRestriction( final RestrictionRecord2 aRestriction) {

        FileLogger.verbose( "RestrictionDatabase", "saveData()");

        // Update the surrogate key value if the restriction has been already persisted and we don't have the row id
        if( aRestriction.getId() == null) {
            Map<String, String> tFilters = new HashMap<String, String>();
            tFilters.put( "restriction_type", aRestriction.getRestrictionType().getCode());
            ContentValues tStoredRestriction = this.querySingle( this.getReadableDatabase(), "restriction", tFilters);
            if(( tStoredRestriction != null) && (tStoredRestriction.containsKey( "_id") == true)) {
                aRestriction.setId( tStoredRestriction.getAsLong( "_id"));
            }
        }

        // Updates when getValues() carries "_id" and inserts otherwise. The boolean result is not
        // used.
        this.saveRow( this.getWritableDatabase(), "restriction", aRestriction.getValues());
    }

}
