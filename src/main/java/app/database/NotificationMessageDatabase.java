/*
 * Persists pending notification messages in notification_message, each with its message id, text,
 * end time, status, reported flag and a uuid. Saving looks up an existing row by message id to
 * reuse its _id, then stamps a fresh uuid. Loads return one message by message id, or every row
 * not yet reported. Schema version 2 goes with the upgrade step that adds the uuid column for
 * aVersion 1.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.data.PendingMessage;

import logging.FileLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class NotificationMessageDatabase extends BaseDatabaseHelper implements ConfigStore {

    public NotificationMessageDatabase(Context context) {
        super(context, "db_notification_messages", 2);
    }

    @Override
    protected void onCreateTables(SQLiteDatabase aDatabase) {
        Map<String, String> lColumns = new HashMap<>();
        lColumns.put("end_time", "INTEGER");
        lColumns.put("status", "INTEGER");
        lColumns.put("current_status_reported", "INTEGER");
        lColumns.put("message", "TEXT");
        lColumns.put("message_id", "INTEGER");
        lColumns.put("uuid", "TEXT");
        createTable(aDatabase, "notification_message", lColumns);
    }

    @Override
    protected void onUpgradeTables(SQLiteDatabase aDatabase, int aVersion) {
        // When aVersion is 1, the uuid column is added; saveConfig writes a uuid on every save.
        // Any other value changes nothing.
        switch (aVersion) {
            case 1:
                addColumn(aDatabase, "notification_message", "ADD COLUMN uuid TEXT");
                break;

        }
    }

    @Override
    public void saveConfig(PendingMessage aContainer) {
        FileLogger.verbose("NotificationMessageDatabase", "saveData()");
        if (aContainer.getId() == null) {
            // Reuse the id of an existing row for the same message
            Map<String, String> lRestrictions = new HashMap<>();
            // message_id is an INTEGER column, but it is matched through its string form because
            // the filter map holds strings.
            lRestrictions.put("message_id", String.valueOf(aContainer.getMessageId()));
            ContentValues lData = querySingle(getReadableDatabase(), "notification_message", lRestrictions);
            if (lData != null && lData.containsKey("_id")) {
                aContainer.setId(lData.getAsLong("_id"));
            }
        }

        // A new uuid is set each time, even when an existing row's id was reused, so a resave
        // replaces the stored uuid.
        aContainer.setUuid(UUID.randomUUID().toString());
        saveRow(getWritableDatabase(), "notification_message", aContainer.getValues());
    }

    @Override
    public PendingMessage loadById(long aNotificationMessageId) {
        // The lookup keys on the message_id column, not on the row's _id.
        FileLogger.verbose("NotificationMessageDatabase", "loadData(), aMessageId=" + aNotificationMessageId);
        PendingMessage lContainer = null;
        Map<String, String> lRestrictions = new HashMap<>();
        lRestrictions.put("message_id", String.valueOf(aNotificationMessageId));
        // Returns null when no row has this message id.
        ContentValues lData = querySingle(getReadableDatabase(), "notification_message", lRestrictions);
        if (lData != null) {
            lContainer = new PendingMessage(lData);
        }
        return lContainer;
    }

    /**
     * Returns only rows whose current_status_reported is 0, whatever their status.
     */
    @Override
    public List loadPending() {
        FileLogger.verbose("NotificationMessageDatabase", "loadPendingData()");
        List<PendingMessage> lItems = new ArrayList<>();
        Map<String, String> lRestrictions = new HashMap<>();
        lRestrictions.put("current_status_reported", "0");
        for (ContentValues cContainer : queryList(getReadableDatabase(), "notification_message", lRestrictions)) {
            lItems.add(new PendingMessage(cContainer));
        }
        return lItems;
    }
}
