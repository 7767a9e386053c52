/*
 * Main status screen. It shows the agent's connection state, last and next connection times and
 * status message from AgentSettings, and redraws them whenever the default shared preferences
 * change while the activity is resumed. In onResume it registers a preference listener and a
 * broadcast receiver, and onPause removes both. The receiver handles three actions. A received key
 * either finishes the screen or re-runs the admin check. An enrollment action opens the profile or
 * account setup screen. An invalid state action opens InvalidStateActivity with the broadcast's
 * extras. The admin check activates Knox for a device owner or a completed managed profile, and
 * runs on create, on a new intent that asks for it, and on key receipt.
 */
package com.welririo.client.ui;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dcmglobal.client.testing.R;
import com.welririo.client.admin.AdminReceiver;
import com.welririo.client.application.ARMApplication;
import com.welririo.client.ui.views.ButtonBar;
import com.welririo.client.ui.views.Title;

import java.text.DateFormat;
import java.util.Date;

import logging.FileLogger;

import app.model.ClientStatus;
import app.model.ManagementMode;
import app.model.ProvisioningException;
import app.model.ServiceLocator;
import app.model.DeviceUtils;

import device.policy.PolicyException;

import safe.application.KnoxActivator;

import settings.AgentSettings;

public class MainActivity extends FragmentActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String LOG_TAG = "MainActivity";

    private TextView lastConnectionView, nextStartView, nextEndView;
    private ButtonBar buttonBar;
    private Title title;
    private BroadcastReceiver receiver;
    private DateFormat dateFormat;

    private void checkAdminRights() {
        try {
            // Knox is activated only for a device owner or once managed profile provisioning is
            // complete. A ProvisioningException leaves it unactivated without any message.
            if (ManagementMode.DEVICE_OWNER.equals(DeviceUtils.getManagementType(this)) || ServiceLocator.getAgentSettings().isManagedProfileProvisioningComplete()) {
                KnoxActivator.activate(this);
            }
        }
        catch (ProvisioningException e) {
        }
    }

    private void logDefaultPolicy() {
        DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Logs the raw integer returned by getPermissionPolicy for this app's admin component.
        int defaultPolicy = dpm.getPermissionPolicy(AdminReceiver.getComponentName(this));
        FileLogger.debug(LOG_TAG, "printPermissionPolicy(): default policy: " + defaultPolicy);
    }

    private BroadcastReceiver registerEventReceiver() {
        FileLogger.debug(LOG_TAG, "registerBroadcastReceiver()");
        // This local variable shadows the field. It is the object that gets registered and
        // returned, and onResume stores it in the field.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                FileLogger.debug(LOG_TAG, "onReceive(), action=" + intent.getAction());
                if ("com.welririo.client.ACTION_SAFE_KEY_RECEIVED".equals(intent.getAction())) {
                    // A null enterprise key closes this screen. Otherwise the admin check runs
                    // again.
                    if (ServiceLocator.getAgentSettings().getEnterpriseKey() == null) {
                        finish();
                    }
                    else {
                        checkAdminRights();
                    }
                    // Goes through the field, which holds this same receiver once onResume has
                    // assigned it. Aborting only has an effect on ordered broadcasts.
                    MainActivity.this.receiver.abortBroadcast();
                }

                // We handled the action, do not broadcast further
                else if ("com.welririo.client.AFW_ENROLL_ACTION".equals(intent.getAction())) {
                    MainActivity.this.receiver.abortBroadcast();

                    // A missing extra defaults to 1, the profile wizard. Values other than 1 and 2
                    // start no activity.
                    int provisioningType = intent.getIntExtra("provisioning_type", 1);

                    Intent newIntent = null;

                    // Managed profile provisioned
                    if (provisioningType == 1) {
                        FileLogger.debug(LOG_TAG, "Showing managed profile creation wizard");
                        newIntent = new Intent(MainActivity.this, ConfirmProfileProvisionActivity.class);
                    }
                    // Managed account provisioned
                    else if (provisioningType == 2) {
                        FileLogger.debug(LOG_TAG, "Launching managed account creation");
                        newIntent = new Intent(MainActivity.this, ManagedAccountActivity.class);
                    }

                    if (newIntent != null) {
                        if (intent.getExtras() != null) {
                            // All broadcast extras are copied so the started screen gets the same
                            // inputs.
                            newIntent.putExtras(intent.getExtras());
                        }

                        startActivity(newIntent);
                    }
                }

                // Invalid client state
                else if ("com.welririo.client.INVALID_CLIENT_STATE".equals(intent.getAction())) {
                    FileLogger.debug(LOG_TAG, "Launching invalid client state");
                    Intent newIntent = new Intent(MainActivity.this, InvalidStateActivity.class);
                    if (intent.getExtras() != null) {
                        newIntent.putExtras(intent.getExtras());
                    }

                    startActivity(newIntent);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welririo.client.ACTION_SAFE_KEY_RECEIVED");
        filter.addAction("com.welririo.client.AFW_ENROLL_ACTION");
        filter.addAction("com.welririo.client.INVALID_CLIENT_STATE");
        DeviceUtils.registerReceiverCompat(this, receiver, filter);
        return receiver;
    }

    @Override
    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        FileLogger.debug(LOG_TAG, "onActivityResult(), aRequestCode=" + aRequestCode + ", aResultCode=" + aResultCode);

        // Request code 1 is the managed profile creation result, which is only logged. Other codes
        // go to the superclass.
        if (aRequestCode == 1) {
            if (aResultCode == Activity.RESULT_OK) {
                FileLogger.info(LOG_TAG, "Managed profile created successfully");
            }
            else {
                FileLogger.warn(LOG_TAG, "Creating managed profile failed");
            }
        }
        else {
            super.onActivityResult(aRequestCode, aResultCode, aData);
        }
    }

    @Override
    public void onBackPressed() {
        FileLogger.verbose(LOG_TAG, "onBackPressed()");
        // Uses the platform fragment manager's back stack, and pops one entry before falling back
        // to the default back behavior.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);

        setContentView(R.layout.activity_main);

        // Short date and time format for the current locale, used for every timestamp on this
        // screen.
        dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

        title = findViewById(R.id.title);
        lastConnectionView = findViewById(R.id.tv_last_connection);
        nextStartView = findViewById(R.id.tv_next_connection_start);
        nextEndView = findViewById(R.id.tv_next_connection_end);
        buttonBar = findViewById(R.id.button_bar);

        checkAdminRights();
    }

    @Override
    protected void onNewIntent(Intent aIntent) {
        // The flag is read before super.onNewIntent and defaults to false, so intents without it
        // skip the admin check.
        boolean shouldCheckRights = aIntent.getBooleanExtra("check_administration_rights", false);
        FileLogger.verbose(LOG_TAG, "onNewIntent(), checkAdminRights=" + shouldCheckRights);
        super.onNewIntent(aIntent);

        if (shouldCheckRights) {
            checkAdminRights();
        }
    }

    @Override
    protected void onPause() {
        FileLogger.verbose(LOG_TAG, "onPause()");
        super.onPause();

        // Listener and receiver are removed here and re-added in onResume. Clearing the field is
        // what lets onResume register a new receiver.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void onResume() {
        FileLogger.verbose(LOG_TAG, "onResume()");
        super.onResume();

        ARMApplication.getApplication().executeCustomInitializers();

        logDefaultPolicy();

        // Preference changes trigger refreshStatus only between onResume and onPause.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        if (receiver == null) {
            receiver = registerEventReceiver();
        }

        DeviceUtils.ensureServiceRunning(this);

        // Start managed account activity if managed account is not yet created
        if (DeviceUtils.getManagementType(this).equals(ManagementMode.PROFILE_OWNER) && !DeviceUtils.hasWorkAccount(this)) {
            Intent intent = new Intent(this, ManagedAccountActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        // Otherwise show the status
        else {
            refreshStatus();
        }

        if (DeviceUtils.hasWorkAccount(this)) {
            ServiceLocator.getNotificationSender().cancelNotification(150);
        }
    }

    private void updateButtons(AgentSettings settings) {
        // Sync can be started only while the client is idle.
        buttonBar.setSyncButtonEnabled(settings.getSyncStatus() == ClientStatus.IDLE);
        buttonBar.setSettingsButtonEnabled(true);
    }

    private void updateTitle(AgentSettings settings) {
        FileLogger.verbose(LOG_TAG, "updateClientStatus(), syncStatus=" + settings.getSyncStatus());
        int statusStringId;

        // Checks run in priority order: any non-idle sync state wins, then incomplete auto
        // generation, missing identifiers, and last connection result. Example: an idle client
        // with incomplete auto generation shows that state even when the last connection
        // succeeded.
        if (settings.getSyncStatus() != ClientStatus.IDLE) {
            ClientStatus status = settings.getSyncStatus();

            switch (status) {
                case WORKING:
                    statusStringId = R.string.status_syncing;
                    break;

                case SENDING_STATUSES:
                    statusStringId = R.string.status_sending_statuses;
                    break;

                case QUERYING:
                    statusStringId = R.string.status_querying;
                    break;

                case PROCESSING_NEW_JOB:
                    statusStringId = R.string.status_processing_new_job;
                    break;

                case PROCESSING_INVENTORY:
                    statusStringId = R.string.status_processing_inventory;
                    break;

                case SENDING_LOCATION:
                    statusStringId = R.string.status_sending_location;
                    break;

                // Any sync state not listed here, except IDLE, shows as unknown.
                default:
                    statusStringId = R.string.status_unknown;
                    break;
            }
        }
        else if (settings.isAutoGenerationIncomplete()) {
            statusStringId = R.string.status_auto_generation_incomplete;
        }
        else if (settings.isMissingIdentifiers()) {
            statusStringId = R.string.status_missing_identifiers;
        }
        else if (settings.isLastConnectionOk()) {
            statusStringId = R.string.status_connected;
        }
        else {
            statusStringId = R.string.status_connection_failed;
        }

        title.setTitle(statusStringId);
    }

    private void updateSummary(AgentSettings settings) {
        String summary = settings.getStatusMessage();
        // A null status message is shown as an empty summary.
        title.setSummary(TextUtils.isEmpty(summary) ? "" : summary);
    }

    private void updateLastConnection(AgentSettings settings) {
        String lastConnection;
        // Zero or a negative value means no recorded connection and shows unknown. A positive
        // value is treated as epoch milliseconds.
        if (settings.getLastConnection() > 0) {
            Date lastContactDate = new Date(settings.getLastConnection());
            lastConnection = dateFormat.format(lastContactDate);

            // The pending suffix takes precedence, so a failed connection during incomplete auto
            // generation shows only "pending".
            if (settings.isAutoGenerationIncomplete()) {
                lastConnection += " " + getString(R.string.suffix_pending);
            }

            else if (!settings.isLastConnectionOk()) {
                lastConnection += " " + getString(R.string.suffix_failed);
            }
        }
        else {
            lastConnection = getString(R.string.value_unknown);
        }

        lastConnectionView.setText(lastConnection);
    }

    private void updateNextConnection(AgentSettings settings) {
        // Both times must be positive. If either is zero, both fields show unknown rather than a
        // half-filled window.
        if (settings.getNextConnection() > 0 && settings.getNextConnectionEnd() > 0) {
            nextStartView.setText(dateFormat.format(new Date(settings.getNextConnection())));
            nextEndView.setText(dateFormat.format(new Date(settings.getNextConnectionEnd())));
        }
        else {
            nextStartView.setText(R.string.value_unknown);
            nextEndView.setText(R.string.value_unknown);
        }
    }

    private void refreshStatus() {
        AgentSettings settings = ServiceLocator.getAgentSettings();
        updateTitle(settings);
        updateLastConnection(settings);
        updateNextConnection(settings);
        updateSummary(settings);
        updateButtons(settings);
        // The icon follows only the last connection result, not the sync state shown in the title.
        title.setIcon(settings.isLastConnectionOk() ? R.drawable.icon_connected : R.drawable.icon_notconnected);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every changed key triggers a full redraw, whatever the key is.
        refreshStatus();

        try {
            // Copies the company name to the device owner name. Provisioning and policy errors are
            // ignored, so the redraw above still takes effect.
            ServiceLocator.getDevicePolicyCallbacks().setOwnerName(ServiceLocator.getAgentSettings().getCompanyName());
        }
        catch (ProvisioningException | PolicyException e) {
        }
    }
}
