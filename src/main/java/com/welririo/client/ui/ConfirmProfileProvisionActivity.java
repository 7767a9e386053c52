/*
 * Asks the user to accept creation of a managed work profile for the deployment whose id arrives
 * in the "deployment_id" extra, and records a failure on that deployment when the user declines or
 * provisioning cannot start. While in the foreground it rechecks the installed Play Store on
 * resume and on a broadcast. A missing store disables OK, and a version code below the required
 * minimum shows a warning and an update button. OK hands off to the provisioning intent from
 * ProvisioningUtil, and a non-OK result from it, Cancel or Back all end in finishWithResult, which
 * writes the failure to the security action database.
 */
package com.welririo.client.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.data.DeviceSecurityRecord;

import app.database.DatabaseFactory;
import app.database.DeploymentDatabase;

import app.model.DeviceUtils;
import app.model.ServiceLocator;
import app.model.TaskStatus;

import com.dcmglobal.client.testing.R;

import java.util.Calendar;
import java.util.TimeZone;

import logging.FileLogger;

import provisioning.ProvisioningUtil;

/**
 * Used to confirm creation of profile for Android For Work (AFW).
 */
public class ConfirmProfileProvisionActivity
        extends FragmentActivity {

    private static final String TAG = "ConfirmProfileProvisionActivity";

    /**
     * Id of the deployment record that finishWithResult updates; -1 when the launching intent
     * lacks the extra.
     */
    private long deploymentId;
    /**
     * Decides which code cancelDeployment records. It stays true until checkPlayStoreVersion fails
     * to find the store.
     */
    private boolean playStoreFound;

    private final String playStorePackage = "com.android.vending";

    /**
     * Non-null only between onResume and onPause, so at most one receiver is registered at a time
     * and none is left registered in the background.
     */
    private BroadcastReceiver playStoreReceiver;

    public ConfirmProfileProvisionActivity() {
        // Starting as true means a cancel before any version check is recorded as a plain user
        // cancel.
        playStoreFound = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FileLogger.debug(TAG, "onCreate()");

        setContentView(R.layout.activity_confirmation);
        ((TextView) findViewById(R.id.confirmation_title)).setText(R.string.dialog_afw_requested_title);
        ((TextView) findViewById(R.id.confirmation_summary)).setText(R.string.dialog_afw_requested_body);

        deploymentId = getIntent().getLongExtra("deployment_id", -1);
    }

    @Override
    protected void onResume() {
        super.onResume();

        DeviceUtils.ensureServiceRunning(this);

        if (playStoreReceiver == null) {
            playStoreReceiver = registerPlayStoreReceiver();
        }

        // Rechecked on every resume, so returning from the Play Store after an update refreshes
        // the OK button and the warning.
        checkPlayStoreVersion();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (playStoreReceiver != null) {
            unregisterReceiver(playStoreReceiver);
            playStoreReceiver = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        cancelDeployment();

        finish();
    }

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aIntent) {
        super.onActivityResult(aRequestCode, aResultCode, aIntent);

        FileLogger.debug(TAG, "onActivityResult(), aRequestCode=" + aRequestCode + ", aResultCode=" + aResultCode);

        // A non-OK result such as RESULT_CANCELED (0) is recorded as a failure with the matching
        // message. RESULT_OK writes nothing here and the activity just closes.
        if (aResultCode != RESULT_OK) {
            finishWithResult(aResultCode);
        }

        finish();
    }

    /**
     * @param aView Clicked button (e.g. "OK", "Cancel").
     */
    public void onButtonClick(View aView) {
        ServiceLocator.getNotificationSender().cancelNotification(120);

        if (aView.getId() == R.id.btn_ok) {
            // User accepted management, perform provisioning.
            Intent lIntent = ProvisioningUtil.createProvisioningIntentWithExtras(this, deploymentId);

            // If no activity can handle provisioning, report the result immediately.
            if (lIntent.resolveActivity(this.getPackageManager()) == null) {
                ServiceLocator.getNotificationSender().cancelNotification(120);
                // Code 2 has no case of its own in finishWithResult, so the record gets the
                // generic unknown-error text.
                finishWithResult(AdditionalResultCode.NO_HANDLER_FOR_PROVISIONING);
                finish();
            } else {
                startActivityForResult(lIntent, 1);
            }
        } else if (aView.getId() == R.id.btn_cancel) {
            // User declined management
            cancelDeployment();

            finish();
        } else if (aView.getId() == R.id.btn_action) {
            // Opens the Play Store app itself so the user can update it; nothing happens if it has
            // no launch intent.
            Intent intent = getPackageManager().getLaunchIntentForPackage(playStorePackage);
            if (intent != null) {
                this.startActivity(intent);
            }
        }
    }

    private void checkPlayStoreVersion() {

        PackageManager pm = getPackageManager();
        PackageInfo pi;

        TextView playStoreWarnLabel = findViewById(R.id.confirmation_content);
        Button actionBtn = findViewById(R.id.btn_action);

        try {

            pi = pm.getPackageInfo(playStorePackage, 0);
            playStoreFound = true;
            findViewById(R.id.btn_ok).setEnabled(true);

            // Example: an installed version code of 80681799 is below the required value, so the
            // warning text and the update button are shown, while an equal or higher code hides
            // both. OK stays enabled in either case.
            int version = pi.versionCode;
            int minCodeRequired = 80681800;

            if (version >= minCodeRequired) {
                FileLogger.debug(TAG, "Installed Play store version " + version + " does not need update (required: " + minCodeRequired + ")");
                playStoreWarnLabel.setVisibility(View.GONE);
                actionBtn.setVisibility(View.GONE);
            } else {
                FileLogger.debug(TAG, "Installed Play store version " + version + " needs update (required: " + minCodeRequired + ")");
                playStoreWarnLabel.setText(R.string.error_afw_playstore_outdated);
                playStoreWarnLabel.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.VISIBLE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            playStoreWarnLabel.setVisibility(View.VISIBLE);
            playStoreWarnLabel.setText(R.string.error_afw_playstore_notfound);

            Button okBtn = findViewById(R.id.btn_ok);
            okBtn.setEnabled(false);

            playStoreFound = false;

        }

    }

    private void cancelDeployment() {
        FileLogger.verbose(TAG, "cancel()");
        // Example: with the store found this records RESULT_CANCELED and the user-cancelled text.
        // Without it, this records 3 and the no-Play-Store text.
        finishWithResult(playStoreFound ? Activity.RESULT_CANCELED : AdditionalResultCode.NO_PLAYSTORE_FOUND);
    }

    /**
     * Every reason is saved with error code 5 and only the description differs. The record is
     * marked FAILED and unreported with a UTC end time, then saved before the database is closed.
     */
    private void finishWithResult(int result) {

        DeploymentDatabase db;
        DeviceSecurityRecord deployment;
        String errorDetail;

        switch (result) {
            case Activity.RESULT_CANCELED:
                errorDetail = getString(R.string.error_user_cancelled);
                break;
            case AdditionalResultCode.NO_PLAYSTORE_FOUND:
                errorDetail = getString(R.string.app_deployment_error_no_play_store);
                break;
            default:
                errorDetail = getString(R.string.error_unknown);
                break;
        }

        db = DatabaseFactory.createSecurityActionDatabase(this);
        deployment = db.findBySecurityActionId(deploymentId);
        deployment.setStatus(TaskStatus.FAILED);
        deployment.setErrorCode(5);
        deployment.setErrorDescription(errorDetail);
        deployment.setCurrentStatusReported(false);
        deployment.setEndTime(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
        db.save(deployment);
        db.close();

        DeviceUtils.wakeUpForQuery();
    }

    private BroadcastReceiver registerPlayStoreReceiver() {

        FileLogger.debug(TAG, "registerBroadcastReceiver()");

        BroadcastReceiver brec = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                FileLogger.debug(TAG, "onReceive(), action=" + intent.getAction());

                if ("com.welririo.client.PLAY_STORE_UPDATED_ACTION".equals(intent.getAction())) {
                    checkPlayStoreVersion();
                }

            }
        };

        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.welririo.client.PLAY_STORE_UPDATED_ACTION");
        // Registered only for the Play Store updated action, so any other broadcast reaching
        // onReceive is logged and ignored.
        DeviceUtils.registerReceiverCompat(this, brec, mIntentFilter);

        return brec;
    }

    /**
     * Extra result codes for finishWithResult, kept apart from Activity.RESULT_OK (-1) and
     * RESULT_CANCELED (0) so the switch cases stay distinct.
     */
    static class AdditionalResultCode {
        final static int NO_PLAYSTORE_FOUND = 3;
        final static int NO_HANDLER_FOR_PROVISIONING = 2;
    }

}
