package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import logging.FileLogger;

/**
 * Base helper class used to create, delete and update records.
 * <p>
 * Allows different types of classes to create tables and perform CRUD operations with minimal amount of code.
 * </p>
 */
abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Passes a null cursor factory, so the platform's default cursors are used. Subclasses supply
     * a fixed file name and schema version. Raising the version makes onUpgrade run on the next
     * open.
     */
    protected BaseDatabaseHelper( final Context aContext, final String aDatabaseName, final int aDatabaseVersion) {
        super( aContext, aDatabaseName, null, aDatabaseVersion);
    }
    
    /** 
     * Adds a new column to a database table.
     * 
     * @param aDatabase Database to be used.
     * @param aTableName Table to be used. No validation done.
     * @param aTableDefinition SQL clause appended to the ALTER TABLE statement. No validation done.
     */
    protected void addColumn( final SQLiteDatabase aDatabase, final String aTableName, final String aTableDefinition) {

        // Does nothing, and raises no error, when the database is null or either string is null or
        // empty.
        if(( aDatabase != null) && (TextUtils.isEmpty( aTableName) == false) && (TextUtils.isEmpty( aTableDefinition) == false)) {

            // No validation done to any parameters, they are taken for granted
            // to be valid at this point
            aDatabase.execSQL( "ALTER TABLE " + aTableName + " " + aTableDefinition);        
        }
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public void onCreate( final SQLiteDatabase aDatabase) {
        // SQLiteOpenHelper calls this only when the database file is first created, and onUpgrade
        // is then skipped. So onCreateTables must build the newest schema on its own.
        this.onCreateTables( aDatabase);
    }
    
    /**
     * Creates a new table.
     * @param aDatabase Where to create the table.
     * @param aTableName Table name to be created.
     * @param aFields Description of the table fields.
     */
    protected void createTable( final SQLiteDatabase aDatabase, final String aTableName, final Map aFields) {

        // No further validation done, all parameters are taken for granted
        // to be valid at this point
        
        if(( aDatabase != null) && (aFields.isEmpty() == false )) {

            // aFields must not be null. An empty map creates no table at all.
            StringBuilder tSQLQuery = new StringBuilder();

            // Add a primary key field to the table
            tSQLQuery.append( "_id");
            // Every table gets this _id column first. saveRow and the _id lookups in subclasses
            // depend on that name. AUTOINCREMENT keeps the ids of deleted rows from being reused.
            tSQLQuery.append( " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL");

            // Add rest of the fields to the table
            for( Object tCurrent : aFields.entrySet()) {

                // Keys and values must be Strings. The map's iteration order decides the column
                // order, and HashMap gives no fixed order.
                @SuppressWarnings("unchecked")
                Entry<String, String> tCurrentEntry = (Entry<String, String>) tCurrent;

                tSQLQuery.append( ", ");
                tSQLQuery.append( tCurrentEntry.getKey());
                tSQLQuery.append( ' ');
                tSQLQuery.append( tCurrentEntry.getValue());                
            }
            
            // For example, {value=TEXT} gives CREATE TABLE device_status (_id INTEGER PRIMARY KEY
            // AUTOINCREMENT NOT NULL, value TEXT).
            aDatabase.execSQL( "CREATE TABLE " + aTableName + " (" + tSQLQuery.toString() + ")");            
        }        
    }
    
    /**
     * Deletes records from a table.
     *
     * @param aDatabase Database that contains the table.
     * @param aTableName Table to be updated.
     * @param aFilters Database row filters.
     * @return Successfully deleted rows or not. False, if <b>aFilters</b> does not match.
     */
    protected boolean deleteRows( final SQLiteDatabase aDatabase, final String aTableName, final Map aFilters) {

        // A null or empty filter map deletes every row in the table. The result is true only when
        // at least one row was removed.
        boolean tResult = false;

        if(( aFilters != null) && ( aFilters.isEmpty() == false)) {

            StringBuilder tFilterQuery = new StringBuilder();
            List tFilterParameters = new ArrayList();

            for( Object tCurrent : aFilters.entrySet()) {

                @SuppressWarnings("unchecked")
                Entry<String, String> tCurrentEntry = (Entry<String, String>) tCurrent;

                // Add a separator if we're not processing the first filter in the query
                if( tFilterQuery.length() > 0) {
                    tFilterQuery.append( " AND ");
                }

                // A null value becomes a bare ISNULL test with no bound argument, because "= NULL"
                // never matches in SQL. Placeholders and arguments are appended in the same loop,
                // so their order always agrees. For example, {guid=x, status=null} gives "guid = ?
                // AND status ISNULL" with arguments [x], in map order.
                if( tCurrentEntry.getValue() == null) {
                    tFilterQuery.append( tCurrentEntry.getKey());
                    tFilterQuery.append( " ISNULL");
                } else {
                    tFilterQuery.append( tCurrentEntry.getKey());
                    tFilterQuery.append( " = ?");
                    tFilterParameters.add( tCurrentEntry.getValue());
                }
            }
            
            tResult = aDatabase.delete( aTableName, tFilterQuery.toString(), (String [])tFilterParameters.toArray( new String[ tFilterParameters.size()])) > 0;
        } else {
            
            // Delete all elements from the table
            tResult = aDatabase.delete( aTableName, null, null) > 0;
        }

        return tResult;
    }
        
    /**
     * Loads data from a table. Retrieves only one row, even if the query produces more than one result.
     *
     * @param aDatabase Database that contains the table.
     * @param aTableName Table to be queried.
     * @param aFilters Database row filters.
     * @return Loaded container or null, if no row in the table matches the filters.
     */
    protected ContentValues querySingle( final SQLiteDatabase aDatabase, final String aTableName, final Map aFilters) {

        // Only one result set is required
        List<ContentValues> tResults = queryRows( aDatabase, aTableName, aFilters, /* One row */ 1, /* Default order */ null);
        // With the default _id DESC order and LIMIT 1, this is the most recently inserted matching
        // row, not the oldest.
        return tResults.isEmpty() == true ? null : tResults.get( 0);
    }
    
    /**
     * Loads data from a table.
     * @param aDatabase Where to load the data from.
     * @param aTableName Table to load the data from.
     * @return Data from the given table.
     */
    protected List<ContentValues> queryAll( final SQLiteDatabase aDatabase, final String aTableName) {
        // A count of 0 means no LIMIT. Rows come newest first.
        return queryRows( aDatabase, aTableName, null, 0, null);
    }

    /**
     * Loads data from a table by using filters. Retrieves all rows in the table that match the given filters.
     * @param aDatabase Where to load the data from.
     * @param aTableName Table to load the data from.
     * @param aFilters Data filters.
     * @return Loaded data or empty list if <b>aFilters</b> does not match.
     */
    protected List<ContentValues> queryList( final SQLiteDatabase aDatabase, final String aTableName, final Map aFilters) {
        return queryRows( aDatabase, aTableName, aFilters, 0, null);
    }

    /**
     * Loads data from a table by using filters.
     * @param aDatabase Where to load the data from.
     * @param aTableName Table to load the data from.
     * @param aFilters Data filters.
     * @param aResultCount Number of rows to return or 0 if unlimited.
     * @param aRowIdRangeFilter Sort order of the query. Descending row id order is used if this is null.
     * @return Loaded data or empty list if <b>aFilters</b> does not match.
     */
    protected List<ContentValues> queryRows( final SQLiteDatabase aDatabase, final String aTableName, final Map aFilters,
                              final int aResultCount, final String aRowIdRangeFilter) {

        List tResult = new ArrayList();
        // The LIMIT text rides on the orderBy argument, which query() places after ORDER BY, for
        // example "_id DESC LIMIT 1". A non-null aRowIdRangeFilter replaces the whole ORDER BY
        // text.
        String tRowIdFilter = aRowIdRangeFilter == null ? "_id DESC" : aRowIdRangeFilter;
        String tResultCountFilter = aResultCount > 0 ? " LIMIT " + aResultCount : "";
        Cursor tCursor = null;
        
        // Assume validation being done at higher level when using filters
        if(( aFilters != null) && ( aFilters.isEmpty() == false)) {
            
            StringBuilder tFilterQuery = new StringBuilder();
            List tFilterParameters = new ArrayList();
            
            for( Object tCurrent : aFilters.entrySet()) {
                
                @SuppressWarnings("unchecked")
                Entry<String, String> tCurrentEntry = (Entry<String, String>) tCurrent;
                
                // Add a separator if we're not processing the first filter in the query
                if( tFilterQuery.length() > 0) {
                    tFilterQuery.append( " AND ");
                }
                
                if( tCurrentEntry.getValue() == null) {
                    tFilterQuery.append( tCurrentEntry.getKey());
                    tFilterQuery.append( " ISNULL");
                } else {
                    tFilterQuery.append( tCurrentEntry.getKey());
                    tFilterQuery.append( " = ?");
                    tFilterParameters.add( tCurrentEntry.getValue());
                }
            }

            tCursor = aDatabase.query(
                aTableName, // Table
                null, // All columns
                tFilterQuery.toString(), // Where
                (String [])tFilterParameters.toArray( new String[ tFilterParameters.size()]), // Filters
                null, // No group by 
                null, // No having
                tRowIdFilter + tResultCountFilter // Sort order
            );
            
        } else {
         
            // Assume no filters are given in this use-case
            tCursor = aDatabase.query(
                aTableName, // Table
                null, // All columns
                null, // No where
                null, // No filters
                null, // No group by 
                null, // No having
                tRowIdFilter + tResultCountFilter // Sort order
            );
        }

        // When nothing matches, the result is an empty list, never null.
        if(( tCursor != null) && ( tCursor.getCount() > 0)) {
            
            if( tCursor.moveToFirst() == true) {

                // Loop to get all result rows
                do {

                    ContentValues readData = new ContentValues();
                    // Columns are copied as strings, and blobs as byte arrays. That is why callers
                    // read values back with getAsLong and getAsInteger.
                    DatabaseUtils.cursorRowToContentValues( tCursor, readData);
                    tResult.add( readData);
                } while( tCursor.moveToNext() == true);
            }
        }

        if(( tCursor != null) && ( tCursor.isClosed() == false)) {
            tCursor.close();
        }
        
        return tResult;
    }
    
    /**
     * Must create every table in its newest form, because onCreate never runs the upgrade steps.
     */
    protected abstract void onCreateTables( final SQLiteDatabase aDatabase);
    /**
     * Receives only the old version. Subclasses start a fall-through switch at that version so
     * that every later step runs.
     */
    protected abstract void onUpgradeTables( final SQLiteDatabase aDatabase, final int aVersion);
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpgrade( final SQLiteDatabase aDatabase, final int aOldVersion, final int aNewVersion) {
        FileLogger.debug( "DatabaseHandler", "onUpgrade(), aOldVersion=" + aOldVersion + ", aNewVersion=" + aNewVersion);
        this.onUpgradeTables( aDatabase, aOldVersion);
    }
    
    /**
     * Saves data to a table.
     * @param aDatabase Where to save the data.
     * @param aTableName Table to save the data to.
     * @param aValues Values to be saved.
     * @return True if saving successful.
     */
    protected boolean saveRow( final SQLiteDatabase aDatabase, final String aTableName, final ContentValues aValues) {

        // The presence of "_id" decides between update and insert. A container read back from
        // queryRows is therefore updated in place.
        boolean tResult = false;

        // Rows that already carry a primary key are updated, others are inserted
        if(aValues.containsKey("_id") == true) {

            // Update existing row
            String tRowId = aValues.getAsString("_id");
            aValues.remove("_id"); // Primary key cannot be part of update
            // An _id that matches no row makes this return false, and no row is inserted instead.
            tResult = aDatabase.update(aTableName, aValues, "_id = ?", new String[]{tRowId}) > 0;
            aValues.put("_id", tRowId); // Restore table value to the container
        } else {

            // Insert new row
            long tRowId = aDatabase.insert(aTableName, null, aValues);
            // insert() reports failure as -1 rather than throwing. On success the new id is
            // stored, so saving the same container again updates this row instead of adding a
            // duplicate.
            if(tRowId == -1) {
                tResult = false;
            } else {
                // Set generated primary key value to the container
                aValues.put("_id", tRowId);
                tResult = true;
            }
        }

        return tResult;
    }    
}
