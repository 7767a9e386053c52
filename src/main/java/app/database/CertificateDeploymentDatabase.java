/*
 * Tracks certificate deployment progress in cert_deployment. Each row is keyed by deployment guid
 * and holds status, error details, type, a timestamp and a reported flag. Single lookups go
 * through findDeployment, which turns one matching row into a DeploymentStatusRecord, or null when
 * nothing matches. loadPending gathers completed and failed deployments not yet reported.
 * saveEntry reuses an existing row's id and stamps a fresh uuid on every save.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.data.DeploymentStatusRecord;
import app.model.DeploymentStatus;
import logging.FileLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class CertificateDeploymentDatabase extends BaseDatabaseHelper implements ActionStore {

    public CertificateDeploymentDatabase(Context context) {
        super(context, "db_cert_deployments", 1);
    }

    @Override
    protected void onCreateTables(SQLiteDatabase aDatabase) {
        Map<String, String> lColumns = new HashMap<>();
        lColumns.put("guid", "TEXT");
        lColumns.put("status", "INTEGER");
        lColumns.put("timestamp", "INTEGER");
        lColumns.put("deployment_guid", "TEXT");
        // loadPending treats rows holding 0 in this column as unreported.
        lColumns.put("current_status_reported", "INTEGER");
        lColumns.put("error_code", "INTEGER");
        lColumns.put("deployment_type", "INTEGER");
        lColumns.put("error_description", "TEXT");
        lColumns.put("uuid", "TEXT");
        createTable(aDatabase, "cert_deployment", lColumns);
    }

    @Override
    protected void onUpgradeTables(SQLiteDatabase aDatabase, int aVersion) {

    }

    /**
     * Returns null when querySingle finds no row; when several rows match, the choice is not made
     * here.
     */
    private DeploymentStatusRecord findDeployment(Map aRestrictions) {
        DeploymentStatusRecord lContainer = null;
        ContentValues lData = querySingle(getReadableDatabase(), "cert_deployment", aRestrictions);
        if (lData != null) {
            lContainer = new DeploymentStatusRecord(lData);
        }
        return lContainer;
    }

    @Override
    public DeploymentStatusRecord loadByGuid(String aDeploymentGuid) {
        FileLogger.verbose("CertificateDeploymentDatabase", "loadData(), aDeploymentGuid=" + aDeploymentGuid);
        // The verbose log runs before this check, so a rejected guid still appears in the log.
        if (TextUtils.isEmpty(aDeploymentGuid)) {
            throw new IllegalArgumentException("aDeploymentGuid is invalid");
        }

        Map<String, String> lRestrictions = new HashMap<>();
        lRestrictions.put("deployment_guid", aDeploymentGuid);
        return findDeployment(lRestrictions);
    }

    @Override
    public List loadPending() {
        FileLogger.verbose("CertificateDeploymentDatabase", "loadPendingData()");
        List<DeploymentStatusRecord> lItems = new ArrayList<>();
        Map<String, String> lRestrictions = new HashMap<>();
        // The same map serves both queries: this entry stays in place while the status entry is
        // overwritten between them.
        lRestrictions.put("current_status_reported", "0");

        // Unreported deployments that have either completed or failed
        lRestrictions.put("status", String.valueOf(DeploymentStatus.COMPLETED.getCode()));
        for (ContentValues cContainer : queryList(getReadableDatabase(), "cert_deployment", lRestrictions)) {
            lItems.add(new DeploymentStatusRecord(cContainer));
        }

        // Replaces the COMPLETED code in place, so the second query sees reported 0 with status
        // FAILED. Completed rows come first in the result, then failed ones. For example, two
        // completed and one failed unreported rows give a list of three in that order.
        lRestrictions.put("status", String.valueOf(DeploymentStatus.FAILED.getCode()));
        for (ContentValues cContainer : queryList(getReadableDatabase(), "cert_deployment", lRestrictions)) {
            lItems.add(new DeploymentStatusRecord(cContainer));
        }
        return lItems;
    }

    @Override
    public void saveEntry(DeploymentStatusRecord aContainer) {
        FileLogger.verbose("CertificateDeploymentDatabase", "saveData()");
        if (aContainer.getId() == null) {
            // Reuse the id of an existing row for the same deployment
            Map<String, String> lRestrictions = new HashMap<>();
            lRestrictions.put("deployment_guid", aContainer.getDeploymentGuid());
            ContentValues lData = querySingle(getReadableDatabase(), "cert_deployment", lRestrictions);
            if (lData != null && lData.containsKey("_id")) {
                aContainer.setId(lData.getAsLong("_id"));
            }
        }
        // A new random uuid is set on every save, including saves that reuse an existing row, so
        // the stored uuid differs after each save.
        aContainer.setUuid(UUID.randomUUID().toString());
        saveRow(getWritableDatabase(), "cert_deployment", aContainer.getValues());
    }
}
