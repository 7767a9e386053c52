/*
 * Stores mail account settings in the pending_email_account table and maps rows to and from
 * MailAccount. Every lookup goes through querySingle, so it yields the matching row with the
 * highest _id, or null. Saving resolves the row id from the email, incoming server and protocol
 * triple, so a stored account is updated rather than inserted again.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.data.MailAccount;
import app.model.EmailUtils;
import logging.FileLogger;

/**
 * Database used to store Email policies.
 */
class EmailPolicyDatabase extends BaseDatabaseHelper implements EmailPolicyRepository {

    public EmailPolicyDatabase( final Context aContext) {
        super( aContext, "db_email_policy", 1);
    }  

    /**
     * Deletes by primary key, passed as text. Returns true only if a row with that _id existed and
     * was removed.
     */
    @Override
    public boolean deleteEmailAccount( final long aDatabaseID) {

        FileLogger.verbose( "SAFEEmailPolicyDatabase", "deleteData(), aDatabaseID=" + aDatabaseID);

        Map<String, String> tFilters = new HashMap<String, String>();
        tFilters.put( "_id", String.valueOf( aDatabaseID));
        return this.deleteRows( this.getWritableDatabase(), "pending_email_account", tFilters);
    }

    @Override
    protected void onCreateTables( final SQLiteDatabase aDatabase) {
        // Create Email table
        Map<String, String> tFields = new HashMap<String, String>();
        tFields.put( "account_id", "INTEGER");
        tFields.put( "account_name", "TEXT");
        tFields.put( "email", "TEXT");
        tFields.put( "incoming_server", "TEXT");
        tFields.put( "incoming_protocol", "INTEGER");
        tFields.put( "default_account", "INTEGER");
        tFields.put( "user_display_name", "TEXT");
        tFields.put( "guid", "TEXT");
        this.createTable( aDatabase, "pending_email_account", tFields);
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
     * A null or empty guid throws IllegalArgumentException. A missing row gives null rather than
     * an exception.
     */
    @Override
    public MailAccount loadEmailAccountByGuid( final String aGuid) {

        FileLogger.verbose( "SAFEEmailPolicyDatabase", "loadDataByGUID(), aGuid=" + aGuid);

        if(TextUtils.isEmpty( aGuid) == true) {
            throw new IllegalArgumentException( "aGuid is a mandatory parameter");
        }

        Map<String, String> tFilters = new HashMap<String, String>();
        tFilters.put( "guid", aGuid);
        ContentValues tEmailPolicy = this.querySingle( this.getReadableDatabase(), "pending_email_account", tFilters);

        MailAccount tMailAccount = tEmailPolicy != null ? new MailAccount( tEmailPolicy) : null;
        
        return tMailAccount;
    }

    /**
     * If any of the three arguments is null, the filter map stays empty and the query has no WHERE
     * clause. The newest account in the table is then returned whatever the other arguments are.
     * The protocol is matched by its numeric code written as decimal text.
     */
    @Override
    public MailAccount loadEmailAccount( final String aEmail, final String aIncomingServerAddress, final EmailUtils aIncomingProtocol) {

        FileLogger.verbose( "SAFEEmailPolicyDatabase", "loadDataByEmailAndServerAndProtocol(), aEmail=" + aEmail + ", aIncomingServerAddress=" + aIncomingServerAddress + ", aIncomingProtocol=" + aIncomingProtocol);

        Map<String, String> tFilters = new HashMap<String, String>();

        if(( aEmail != null) && ( aIncomingServerAddress != null) && ( aIncomingProtocol != null)) {
            tFilters.put( "email", aEmail);
            tFilters.put( "incoming_server", aIncomingServerAddress);
            tFilters.put( "incoming_protocol", Integer.toString( aIncomingProtocol.getCode()));
        }

        ContentValues tEmailPolicy = this.querySingle( this.getReadableDatabase(), "pending_email_account", tFilters);
        MailAccount tMailAccount = tEmailPolicy != null ? new MailAccount( tEmailPolicy) : null;
        
        return tMailAccount;
    }

    /**
     * With no filter, the result is the row with the highest _id, since queries default to _id
     * DESC with LIMIT 1. An empty table returns null.
     */
    @Override
    public MailAccount loadFirstEmailAccount() {
        FileLogger.verbose( "SAFEEmailPolicyDatabase", "loadData()");
        ContentValues tEmailPolicy = this.querySingle( this.getReadableDatabase(), "pending_email_account", null);
        MailAccount tMailAccount = tEmailPolicy != null ? new MailAccount( tEmailPolicy) : null;
        
        return tMailAccount;
    }

    /**
     * Saves the Email container to the database.
     *
     * @param aContainer Email container to be saved.
     */
    @Override
    public void saveEmailAccount( final MailAccount aContainer) {

        FileLogger.verbose( "SAFEEmailPolicyDatabase", "saveData()");

        // Update the surrogate key value if the state has been already persisted and we don't have the row id
        if( aContainer.getId() == null) {
            // Matches a stored account on email, incoming server and protocol code together. A
            // null email or server turns that term into an ISNULL test.
            Map<String, String> tFilters = new HashMap<String, String>();
            tFilters.put( "email", aContainer.getEmail());
            tFilters.put( "incoming_server", aContainer.getIncomingServer());
            tFilters.put( "incoming_protocol", Integer.toString( aContainer.getIncomingProtocol().getCode()));
            ContentValues tStoredSettings = this.querySingle( this.getReadableDatabase(), "pending_email_account", tFilters);
            if(( tStoredSettings != null) && (tStoredSettings.containsKey( "_id") == true)) {
                aContainer.setId( tStoredSettings.getAsLong( "_id"));
            }
        }

        // saveRow updates when the values contain _id and inserts otherwise, and its success flag
        // is not used here.
        this.saveRow( this.getWritableDatabase(), "pending_email_account", aContainer.getValues());
    }
}
