/*
 * Persists deployment records in one deployment table at database version 4, converting each row
 * to and from DeploymentRecord through the base helper's filtered query, save and delete routines.
 * Lookups build an equality filter map, so a single-row lookup yields the matching row with the
 * highest _id and list lookups return rows newest first. Saving first resolves the row id from the
 * guid, so a stored record is updated rather than inserted again, then stamps a new UUID. New
 * databases get every column from onCreateTables, while older ones gain the missing columns
 * through the fall-through upgrade switch.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.data.DeploymentRecord;
import app.model.DeploymentType;
import app.model.ProcessStatus;
import app.model.PolicyType;
import logging.FileLogger;

/**
 * Database used to store pending and past deployments.
 */
class DeploymentDatabase2 extends BaseDatabaseHelper implements ScheduleStore {

    /**
     * Raising this version needs a matching case for the previous version in onUpgradeTables,
     * because the old version number picks the first case that runs.
     */
    public DeploymentDatabase2( final Context aContext) {
        super( aContext, "db_deployments", 4);
    }

    /**
     * saveRow updates when the values carry _id and inserts otherwise, so a record that has a guid
     * but no id is first matched to its stored row. If several rows share the guid, the one with
     * the highest _id wins, because querySingle orders by _id descending and takes one row.
     */
    @Override
    public void saveSchedule( final DeploymentRecord aContainer) {

        FileLogger.verbose( "DeploymentDatabase", "saveData(), aContainer=" + aContainer);
        
        // Update the surrogate key value if the state has been already persisted and we don't have the row id;
        // a record without a guid is a new row
        if(( aContainer.getId() == null) && ( aContainer.getGuid() != null)) {
            Map<String, String> tFilters = new HashMap<String, String>();
            tFilters.put( "guid", aContainer.getGuid());
            ContentValues tDeploymentValues = this.querySingle( this.getReadableDatabase(), "deployment", tFilters);
            if(( tDeploymentValues != null) && (tDeploymentValues.containsKey( "_id") == true)) {
                aContainer.setId( tDeploymentValues.getAsLong( "_id"));
            }
        }

        // Each save gets a fresh UUID
        aContainer.setUuid( UUID.randomUUID().toString());
        // When inserting, saveRow puts the generated _id into the values it was given, and its
        // success flag is not passed on.
        this.saveRow( this.getWritableDatabase(), "deployment", aContainer.getValues());
    }

    /**
     * A null or empty guid throws IllegalArgumentException before any query runs. No match gives
     * null, and duplicates give the newest row by _id.
     */
    @Override
    public DeploymentRecord loadByGuid( final String aGuid) {

        if(TextUtils.isEmpty( aGuid) == true) {
            throw new IllegalArgumentException( "aGuid is a mandatory parameter");
        }

        FileLogger.verbose( "DeploymentDatabase", "loadData(), aGuid=" + aGuid);

        DeploymentRecord tResult = null;
        
        Map<String, String> tFilters = new HashMap<String, String>();
        tFilters.put( "guid", aGuid);
        ContentValues tReadData = this.querySingle( this.getReadableDatabase(), "deployment", tFilters);

        if( tReadData != null) {
            tResult = new DeploymentRecord( tReadData);
        }

        FileLogger.verbose( "DeploymentDatabase", "loadData(), result=" + tResult);
        return tResult;
    }

    /**
     * Lists rows whose current_status_reported equals 0, newest first. A row whose column is NULL
     * fails the = ? test and is not listed. An empty result is an empty list, not null.
     */
    @Override
    public List loadPending() {

        FileLogger.verbose( "DeploymentDatabase", "loadPendingData()");

        List tResult = new ArrayList();
        
        Map<String, String> tFilters = new HashMap<String, String>();
        tFilters.put( "current_status_reported", "0");
        List<ContentValues> tDataRows = this.queryList( this.getReadableDatabase(), "deployment", tFilters);

        // Convert database rows to Java objects
        for( Object tCurrent : tDataRows) {

            @SuppressWarnings("unchecked")
            ContentValues tCurrentRow = (ContentValues)tCurrent;
            tResult.add( new DeploymentRecord( tCurrentRow));
        }

        return tResult;
    }

    /**
     * createTable puts the _id INTEGER PRIMARY KEY AUTOINCREMENT column first. The order of the
     * columns after it follows HashMap iteration, so columns should be read by name.
     */
    @Override
    protected void onCreateTables( final SQLiteDatabase aDatabase) {
        // Create deployment data table
        Map<String, String> tFields = new HashMap<String, String>();
        tFields.put( "type", "INTEGER");
        tFields.put( "guid", "TEXT");
        tFields.put( "timestamp", "INTEGER");
        tFields.put( "identifier", "TEXT");
        tFields.put( "deployment_id", "INTEGER");
        tFields.put( "endtime", "INTEGER");
        tFields.put( "status", "INTEGER");
        tFields.put( "current_status_reported", "INTEGER");
        tFields.put( "error_code", "INTEGER");
        tFields.put( "error_description", "TEXT");
        tFields.put( "deployment_type", "INTEGER");
        tFields.put( "uuid", "TEXT");
        tFields.put( "policy_data_node", "TEXT");
        this.createTable( aDatabase, "deployment", tFields);
    }


    /**
     * aVersion is the old version, and the cases fall through without break. A version-1 database
     * runs cases 1, 2 and 3 and gains nine columns, a version-2 database gains uuid and
     * policy_data_node, and a version-3 database gains only policy_data_node.
     */
    @Override
    protected void onUpgradeTables( final SQLiteDatabase aDatabase, final int aVersion) {
        switch( aVersion) {
            
            case 1:
                // Deployment table has been updated
                this.addColumn( aDatabase, "deployment", 
                    "ADD COLUMN deployment_id INTEGER");
                this.addColumn( aDatabase, "deployment", 
                    "ADD COLUMN endtime INTEGER");
                this.addColumn( aDatabase, "deployment", 
                    "ADD COLUMN status INTEGER");
                this.addColumn( aDatabase, "deployment", 
                    "ADD COLUMN current_status_reported INTEGER");
                this.addColumn( aDatabase, "deployment", 
                    "ADD COLUMN error_code INTEGER");
                this.addColumn( aDatabase, "deployment", 
                    "ADD COLUMN error_description TEXT");
                this.addColumn( aDatabase, "deployment", 
                    "ADD COLUMN deployment_type INTEGER");
                
            case 2:
                this.addColumn( aDatabase, "deployment", 
                    "ADD COLUMN uuid TEXT");
                
            case 3:
                this.addColumn( aDatabase, "deployment", 
                    "ADD COLUMN policy_data_node TEXT");
                break;

            default:
                break;
        }
    }

    /**
     * Filters on the deployment_id column, not the _id key, with the long written as text. Returns
     * the newest matching row or null.
     */
    @Override
    public DeploymentRecord loadById( final long aDeploymentId) {

        FileLogger.verbose( "DeploymentDatabase", "loadData(), aDeploymentId=" + aDeploymentId);

        DeploymentRecord tResult = null;

        Map<String, String> tFilters = new HashMap<String, String>();
        tFilters.put( "deployment_id", String.valueOf( aDeploymentId));
        ContentValues tReadData = this.querySingle( this.getReadableDatabase(), "deployment", tFilters);

        if( tReadData != null) {
            tResult = new DeploymentRecord( tReadData);
        }

        return tResult;
    }

    /**
     * Deletes every row carrying the guid and returns true only when at least one row was removed.
     */
    @Override
    public boolean deleteByGuid( final String aGuid) {

        if(TextUtils.isEmpty( aGuid) == true) {
            throw new IllegalArgumentException( "aGuid is a mandatory parameter");
        }

        FileLogger.verbose( "DeploymentDatabase", "deleteData(), aGuid=" + aGuid);

        Map<String, String> tFilters = new HashMap<String, String>();
        tFilters.put( "guid", aGuid);
        return this.deleteRows( this.getWritableDatabase(), "deployment", tFilters);
    }

    /**
     * Matches deployment_type against the type's code and returns rows newest first. An empty list
     * means nothing matched.
     */
    @Override
    public List loadByType( final DeploymentType aType) {

        FileLogger.verbose( "DeploymentDatabase", "loadData( DeploymentType ), aType=" + aType);

        List tResult = new ArrayList();

        Map<String, String> tFilters = new HashMap<String, String>();
        tFilters.put( "deployment_type", aType.getCode());
        List<ContentValues> tDataRows = this.queryList( this.getReadableDatabase(), "deployment", tFilters);

        // Convert database rows to Java objects
        for( Object tCurrent : tDataRows) {

            @SuppressWarnings("unchecked")
            ContentValues tCurrentRow = (ContentValues)tCurrent;
            tResult.add( new DeploymentRecord( tCurrentRow));
        }

        return tResult;
    }

    /**
     * The three codes are ANDed in one WHERE clause, and a null code becomes an ISNULL test
     * instead of a bound parameter. For example, codes "1", "2" and "3" give type = ? AND
     * deployment_type = ? AND status = ?, with the terms in HashMap order.
     */
    @Override
    public List loadByScheduleFilter( final PolicyType aType, final DeploymentType aDeploymentType, final ProcessStatus aStatus) {

        FileLogger.verbose( "DeploymentDatabase", "loadData( PolicyType, DeploymentType, PolicyDeploymentStatus ), aType=" + aType + ", aDeploymentType=" + aDeploymentType + ", aStatus=" + aStatus);

        List tResult = new ArrayList();

        Map<String, String> tFilters = new HashMap<String, String>();
        tFilters.put( "type", aType.getCode());
        tFilters.put( "deployment_type", aDeploymentType.getCode());
        tFilters.put( "status", aStatus.getCode());
        List<ContentValues> tDataRows = this.queryList( this.getReadableDatabase(), "deployment", tFilters);

        // Convert database rows to Java objects
        for( Object tCurrent : tDataRows) {

            @SuppressWarnings("unchecked")
            ContentValues tCurrentRow = (ContentValues)tCurrent;
            tResult.add( new DeploymentRecord( tCurrentRow));
        }

        return tResult;
    }
}
