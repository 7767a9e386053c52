/*
 * Records certificates in the certificate table, each tied to the guid of the file it came from,
 * plus its alias, thumbprint and a private-key flag. Rows can be listed for one file guid or all
 * at once, and removed per file guid. Saves reuse ids keyed on thumbprint together with file guid.
 * All access goes through the inherited helpers, with rows wrapped as CertificateRecord.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.data.CertificateRecord;
import logging.FileLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CertificateDatabase extends BaseDatabaseHelper implements PolicyStore {

    public CertificateDatabase(Context context) {
        super(context, "db_certificates", 1);
    }

    @Override
    protected void onCreateTables(SQLiteDatabase aDatabase) {
        Map<String, String> lColumns = new HashMap<>();
        lColumns.put("alias", "TEXT");
        lColumns.put("file_guid", "TEXT");
        lColumns.put("thumbprint", "TEXT");
        // has_private_key is an INTEGER column, since SQLite has no separate boolean storage
        // class.
        lColumns.put("has_private_key", "INTEGER");
        createTable(aDatabase, "certificate", lColumns);
    }

    @Override
    protected void onUpgradeTables(SQLiteDatabase aDatabase, int aVersion) {

    }

    @Override
    public List loadByGuid(String fileGuid) {
        // This load rejects a null or empty guid with an exception; deleteByGuid below runs no
        // such check.
        if (TextUtils.isEmpty(fileGuid)) {
            throw new IllegalArgumentException("aFileGuid is a mandatory parameter");
        }

        FileLogger.verbose("CertificateDatabase", "loadData(), aFileGuid=" + fileGuid);
        List<CertificateRecord> lItems = new ArrayList<>();
        Map<String, String> lRestrictions = new HashMap<>();
        lRestrictions.put("file_guid", fileGuid);
        for (ContentValues cContainer : queryList(getReadableDatabase(), "certificate", lRestrictions)) {
            lItems.add(new CertificateRecord(cContainer));
        }
        return lItems;
    }

    @Override
    public boolean deleteByGuid(String fileGuid) {
        FileLogger.verbose("CertificateDatabase", "deleteData(), aFileGuid=" + fileGuid);
        Map<String, String> lRestrictions = new HashMap<>();
        // The value goes straight into the file_guid filter, and every certificate row recorded
        // under it is removed.
        lRestrictions.put("file_guid", fileGuid);
        return deleteRows(getWritableDatabase(), "certificate", lRestrictions);
    }

    @Override
    public List loadAll() {
        FileLogger.verbose("CertificateDatabase", "loadData()");
        List<CertificateRecord> lItems = new ArrayList<>();
        // queryAll applies no filter, so certificates from every file come back in one list.
        for (ContentValues cContainer : queryAll(getReadableDatabase(), "certificate")) {
            lItems.add(new CertificateRecord(cContainer));
        }
        return lItems;
    }

    @Override
    public void savePolicy(CertificateRecord aContainer) {
        FileLogger.verbose("CertificateDatabase", "saveData()");
        if (aContainer.getId() == null) {
            // Reuse the id of an existing row for the same thumbprint and file
            Map<String, String> lRestrictions = new HashMap<>();
            // Thumbprint and file guid together identify a row, so the same certificate stored
            // under two file guids keeps two rows.
            lRestrictions.put("thumbprint", aContainer.getThumbprint());
            lRestrictions.put("file_guid", aContainer.getFileGuid());
            ContentValues lData = querySingle(getReadableDatabase(), "certificate", lRestrictions);
            if (lData != null && lData.containsKey("_id")) {
                aContainer.setId(lData.getAsLong("_id"));
            }
        }
        saveRow(getWritableDatabase(), "certificate", aContainer.getValues());
    }
}
