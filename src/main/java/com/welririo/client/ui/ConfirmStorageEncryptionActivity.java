/*
 * Asks the user to start device storage encryption for the deployment record named by the
 * "identifier" extra, and records the outcome on that record. OK launches the system encryption
 * screen with request code 50. When it returns, the current encryption status from the device
 * policy controller, not the result code, decides between completed and failed. Cancel, Back or a
 * SecurityException on launch go through cancelEncryption instead. Each path that finds the record
 * saves it as unreported with a UTC end time, cancels notification 110 and calls
 * DeviceUtils.wakeUpForQuery.
 */
package com.welririo.client.ui;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.data.DeploymentRecord;

import app.database.DatabaseFactory;
import app.database.ScheduleStore;

import app.model.DeviceUtils;
import app.model.ProcessStatus;
import app.model.ServiceLocator;

import com.dcmglobal.client.testing.R;

import device.policy.DevicePolicyController2;

import java.util.Calendar;
import java.util.TimeZone;

import logging.FileLogger;

public class ConfirmStorageEncryptionActivity
        extends FragmentActivity {

    private static final String TAG = "ConfirmStorageEncryptionActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FileLogger.verbose(TAG, "onCreate()");

        setContentView(R.layout.activity_confirmation);
        ((TextView) findViewById(R.id.confirmation_title)).setText(R.string.dialog_storage_encryption_required_title);
        ((TextView) findViewById(R.id.confirmation_summary)).setText(R.string.dialog_storage_encryption_required_body);
        ((TextView) findViewById(R.id.confirmation_content)).setVisibility(View.GONE);

    }

    @Override
    protected void onResume() {
        super.onResume();

        DeviceUtils.ensureServiceRunning(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        cancelEncryption(false);

        finish();
    }

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);

        FileLogger.debug(TAG, "onActivityResult(), aRequestCode=" + aRequestCode + ", aResultCode=" + aResultCode);

        // Only the encryption request is handled, and other request codes leave the activity open.
        if (aRequestCode == 50) {
            ScheduleStore db = DatabaseFactory.createDeploymentDatabase(this);

            try {
                DeploymentRecord schedule = db.loadByGuid(getIntent().getStringExtra("identifier"));
                if (schedule != null) {

                    // The outcome is decided by the current storage encryption status.
                    DevicePolicyController2 policyController = ServiceLocator.getDevicePolicyController();
                    // Example: the user backs out of the system screen, the status stays INACTIVE,
                    // and the record fails with 200, the same code and text used for an explicit
                    // decline. ACTIVATING already counts as completed.
                    switch (policyController.getStorageEncryptionStatus()) {
                        case ACTIVATING:
                        case ACTIVE:
                        case ACTIVE_DEFAULT_KEY:
                        case ACTIVE_PER_USER:
                            schedule.setStatus(ProcessStatus.COMPLETED);
                            break;
                        case INACTIVE:
                            schedule.setStatus(ProcessStatus.FAILED);
                            schedule.setErrorCode(200);
                            schedule.setErrorDescription("User has declined the encryption request");
                            break;
                        default:
                            schedule.setStatus(ProcessStatus.FAILED);
                            schedule.setErrorCode(201);
                            schedule.setErrorDescription("Invalid status for storage encryption");
                            break;
                    }

                    schedule.setCurrentStatusReported(false);
                    schedule.setEndTime(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
                    db.saveSchedule(schedule);

                    ServiceLocator.getNotificationSender().cancelNotification(110);
                    DeviceUtils.wakeUpForQuery();
                }
            } finally {
                db.close();
            }
            finish();
        }
    }

    /**
     * @param aView Clicked button (e.g. "OK", "Cancel").
     */
    public void onButtonClick(View aView) {

        if (aView.getId() == R.id.btn_ok) {
            try {
                startActivityForResult(new Intent(DevicePolicyManager.ACTION_START_ENCRYPTION), 50);
            } catch (SecurityException aEx) {
                FileLogger.errorWithThrowable(TAG, aEx, "Error when showing start encryption dialog");
                cancelEncryption(true);
                finish();
            }


        } else if (aView.getId() == R.id.btn_cancel) {
            cancelEncryption(false);

            finish();
        }
    }

    /**
     * aUnknownError picks code 202 over the decline code 200. Each call opens its own database
     * handle and closes it after saving.
     */
    private void cancelEncryption(boolean aUnknownError) {

        FileLogger.verbose(TAG, "cancel()");

        ScheduleStore db;
        DeploymentRecord schedule;

        db = DatabaseFactory.createDeploymentDatabase(this);
        schedule = db.loadByGuid(getIntent().getStringExtra("identifier"));
        schedule.setStatus(ProcessStatus.FAILED);
        if (aUnknownError) {
            schedule.setErrorCode(202);
            schedule.setErrorDescription("Unknown error while enabling storage encryption");
        } else {
            schedule.setErrorCode(200);
            schedule.setErrorDescription("User has declined the encryption request");
        }
        schedule.setCurrentStatusReported(false);
        schedule.setEndTime(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
        db.saveSchedule(schedule);
        db.close();

        ServiceLocator.getNotificationSender().cancelNotification(110);
        DeviceUtils.wakeUpForQuery();
    }

}
