/*
 * Holds contact entries in the contact table, each with names, email, two phone numbers and the
 * guid of the deployment that added it. It answers whether a phone number exists under any guid,
 * lists one guid's contacts, and deletes one number from one guid. Rows are written straight
 * through saveRow without any lookup.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.data.ContactRecord;
import logging.FileLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ContactDatabase extends BaseDatabaseHelper implements NotificationStore {

    public ContactDatabase(Context context) {
        // Version 2 pairs with the upgrade step for aVersion 1 below.
        super(context, "db_contacts", 2);
    }

    @Override
    protected void onCreateTables(SQLiteDatabase aDatabase) {
        Map<String, String> lColumns = new HashMap<>();
        lColumns.put("first_name", "TEXT");
        lColumns.put("last_name", "TEXT");
        lColumns.put("email", "TEXT");
        lColumns.put("phone_number", "TEXT");
        lColumns.put("secondary_phone_number", "TEXT");
        lColumns.put("guid", "TEXT");
        createTable(aDatabase, "contact", lColumns);
    }

    @Override
    protected void onUpgradeTables(SQLiteDatabase aDatabase, int aVersion) {
        // When aVersion is 1, the secondary_phone_number column is added, matching the column
        // onCreateTables already declares. Any other value leaves the table unchanged.
        switch (aVersion) {
            case 1:
                addColumn(aDatabase, "contact", "ADD COLUMN secondary_phone_number TEXT");
                break;

        }
    }

    /**
     * Returns true when any contact row has this phone number, across every guid.
     */
    @Override
    public boolean isContactInAnyPolicy(String aPhoneNumber) {
        FileLogger.verbose("ContactDatabase", "hasData(), aPhoneNumber=" + aPhoneNumber);
        Map<String, String> lRestrictions = new HashMap<>();
        lRestrictions.put("phone_number", aPhoneNumber);
        // The whole matching list is fetched only to test for emptiness; a single row under any
        // guid is enough for true.
        boolean lResult = !queryList(getReadableDatabase(), "contact", lRestrictions).isEmpty();
        FileLogger.verbose("ContactDatabase", "hasData(), result=" + lResult);
        return lResult;
    }

    @Override
    public boolean deleteByGuidAndPhoneNumber(String aDeploymentGuid, String aPhoneNumber) {
        FileLogger.verbose("ContactDatabase", "deleteData(), aDeploymentGuid=" + aDeploymentGuid + ", aPhoneNumber=" + aPhoneNumber);
        Map<String, String> lRestrictions = new HashMap<>();
        // Guid and phone number must both match, so the same number stored under another guid
        // survives and isContactInAnyPolicy can still find it.
        lRestrictions.put("guid", aDeploymentGuid);
        lRestrictions.put("phone_number", aPhoneNumber);
        return deleteRows(getWritableDatabase(), "contact", lRestrictions);
    }

    @Override
    public List loadByGuid(String aDeploymentGuid) {
        FileLogger.verbose("ContactDatabase", "loadData(), aDeploymentGuid=" + aDeploymentGuid);
        List<ContactRecord> lItems = new ArrayList<>();
        Map<String, String> lRestrictions = new HashMap<>();
        lRestrictions.put("guid", aDeploymentGuid);
        for (ContentValues cContainer : queryList(getReadableDatabase(), "contact", lRestrictions)) {
            lItems.add(new ContactRecord(cContainer));
        }
        return lItems;
    }

    @Override
    public void saveNotification(ContactRecord aContainer) {
        FileLogger.verbose("ContactDatabase", "saveData(), aContainer=" + aContainer);
        // No existing row is looked up; the record's values, including any id it already carries,
        // go to saveRow as they are.
        saveRow(getWritableDatabase(), "contact", aContainer.getValues());
    }
}
