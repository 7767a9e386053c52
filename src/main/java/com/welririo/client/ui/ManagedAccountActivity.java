/*
 * Drives creation of a managed work account. Each resume first checks for an existing work account
 * and, if one exists, cancels the pending notification and hands over to MainActivity. Otherwise
 * the support library verifies the environment, and the account is then added with an
 * authentication token stored in agent settings. When no token is stored,
 * DeviceUtils.wakeUpForQuery asks for one, and a broadcast later signals that it can be read from
 * settings. The accountRequested and setupInProgress flags are shared by onResume, the retry
 * button, the broadcast receiver and the async callbacks. They stop a second account request or a
 * second environment setup while one is running.
 */
package com.welririo.client.ui;

import app.data.DeviceSecurityRecord;

import android.accounts.Account;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dcmglobal.client.testing.R;
import com.google.android.apps.work.dpcsupport.AddAccountCallback;
import com.google.android.apps.work.dpcsupport.AndroidForWorkAccountSupport;
import com.google.android.apps.work.dpcsupport.SetupCallback;
import com.google.android.apps.work.dpcsupport.ManagedConfigurationsProxyEnabler;
import com.welririo.client.admin.AdminReceiver;
import com.welririo.client.ui.views.ButtonBar;

import java.util.Calendar;
import java.util.TimeZone;

import app.model.DeviceCommand;
import app.model.ManagementMode;
import app.model.ProvisioningException;
import app.model.ServiceLocator;
import app.model.DeviceUtils;
import app.model.TaskStatus;
import app.model.UserRestriction;
import app.model.SettingValue;

import app.policy2.PolicyManager;

import app.database.DatabaseFactory;
import app.database.DeploymentDatabase;

import device.policy.PolicyException;

import logging.FileLogger;

import settings.AgentSettings;

/**
 * Activity to create a managed Android for Work account.
 */
public class ManagedAccountActivity extends Activity {

    /**
     * Tag to identify the class in log messages.
     */
    private static final String TAG = "ManagedAccountActivity";

    /**
     * Progress bar to show to user.
     */
    private ProgressBar progressBar;

    /**
     * Status text to be shown to user.
     */
    private TextView statusText;

    /**
     * Button for retrying the setup process.
     */
    private Button retryButton;

    /**
     * Button bar.
     */
    private ButtonBar buttonBar;

    /**
     * Authentication token received from server for Android for work account creation.
     */
    private String authToken;

    /**
     * Broadcast receiver for Android for work authentication token.
     */
    private BroadcastReceiver receiver;

    /**
     * Callback object used to register Android for work account and handle callback messages.
     */
    private AddAccountCallback accountCallback;

    /**
     * Service used to validate Android for work environment.
     */
    private AndroidForWorkAccountSupport dpcSupport;

    /**
     * Indicator for creation of account.
     */
    private boolean accountRequested;

    /**
     * Indicator for setup of AfW environment.
     */
    private boolean setupInProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_managedaccount);
        progressBar = findViewById(R.id.progress_initialize);
        statusText = findViewById(R.id.status_text);
        retryButton = findViewById(R.id.btn_retry);
        buttonBar = findViewById(R.id.button_bar);

        // Both ensureWorkingEnvironment and addAndroidForWorkAccount call through dpcSupport, so
        // it must exist before onResume runs.
        dpcSupport = new AndroidForWorkAccountSupport(this, AdminReceiver.getComponentName(this));

        // Enable support for managed configurations
        ManagedConfigurationsProxyEnabler m = new ManagedConfigurationsProxyEnabler(this, AdminReceiver
            .getComponentName(this));
        FileLogger.debug(TAG, "Enabling managed configurations support");
        m.enable();

        final Intent intent = getIntent();
        try {
            // A missing extra is stored as -1. The stored id is read back in the add-account
            // success callback as the security action id of the enrollment record. The catch
            // repeats the same write with the value boxed as a Long.
            ServiceLocator.getAgentSettings().edit().setAfwDeploymentId(intent.getLongExtra("deployment_id", -1L)).commit();
        } catch (NoClassDefFoundError ignored) {
            Long deploymentId = intent.getLongExtra("deployment_id", -1L);
            ServiceLocator.getAgentSettings().edit().setAfwDeploymentId(deploymentId).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AgentSettings securitySettings = ServiceLocator.getAgentSettings();

        // We check here as well that we've not already added account to work profile
        if (DeviceUtils.hasWorkAccount(this)) {
            // The management mode decides which notification is cancelled: 150 for device owner,
            // 120 for any other mode.
            ManagementMode management = DeviceUtils.getManagementType(this);
            ServiceLocator.getNotificationSender().cancelNotification(ManagementMode.DEVICE_OWNER.equals(management) ? 150 : 120);
            FileLogger.debug(TAG, "onResume(), AfW account added already. Showing main activity");
            finish();
            startActivity(new Intent(this, MainActivity.class));
        } else { // do not process if there is account added
            buttonBar.setSettingsButtonEnabled(true);

            // onPause unregisters the receiver and nulls this field, so each resume registers
            // exactly one receiver.
            if (receiver == null) {
                FileLogger.debug(TAG, "Registering broadcast receiver");
                receiver = registerBroadcastReceiver();
            }

            FileLogger.debug(TAG, "onResume(), ensuring environment and adding AfW account");

            // Hide retry button
            retryButton.setVisibility(View.GONE);

            // check if user is in correct state to create account and add current work account if so
            if (!securitySettings.isAfwEnvironmentWorking()) {
                // setupInProgress is cleared only by the setup error callback. After a successful
                // setup, settings report a working environment, so this branch is no longer
                // reached.
                if (!setupInProgress) {
                    ensureWorkingEnvironment();
                } else {
                    FileLogger.debug(TAG, "onResume(), ensureWorkingEnvironment already in progress");
                }
            } else {
                FileLogger.debug(TAG, "onResume(), environment is working - adding AfW account");

                // A stored token is used at once. Otherwise the server query is woken, and the
                // AFW_AUTHENTICATION_KEY_RECEIVED broadcast later triggers the add.
                if (!TextUtils.isEmpty(ServiceLocator.getAgentSettings().getAfwAuthenticationToken())) {
                    this.authToken = ServiceLocator.getAgentSettings().getAfwAuthenticationToken();
                    addAndroidForWorkAccount();
                } else {
                    FileLogger.debug(TAG, "onResume(), Requesting Android for Work authentication token from server");
                    DeviceUtils.wakeUpForQuery();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void onClick(View v) {
        // Only the retry button is handled. Retry repeats the onResume decision, but first shows
        // the progress bar and the create-account status when the environment already works.
        if (v.getId() == R.id.btn_retry) {
            retryButton.setVisibility(View.GONE);

            // Check if setup is done already. If not, run it, else proceed adding accounts.
            AgentSettings securitySettings = ServiceLocator.getAgentSettings();

            if (!securitySettings.isAfwEnvironmentWorking()) {
                if (!setupInProgress) {
                    ensureWorkingEnvironment();
                }
            } else {
                progressBar.setVisibility(View.VISIBLE);
                statusText.setText(R.string.afw_status_create_account);

                if (!TextUtils.isEmpty(securitySettings.getAfwAuthenticationToken())) {
                    this.authToken = ServiceLocator.getAgentSettings().getAfwAuthenticationToken();
                    addAndroidForWorkAccount();
                } else {
                    FileLogger.debug(TAG, "onResume(), Requesting Android for Work authentication token from server");
                    DeviceUtils.wakeUpForQuery();
                }
            }
        }
    }

    /**
     * Adds Android for work account using authentication token from server.
     */
    private void addAndroidForWorkAccount() {
        FileLogger.debug(TAG, "addAndroidForWorkAccount()");

        // The callback is built once and reused, so retries pass the same object to dpcSupport.
        if (accountCallback == null) {
            accountCallback = new AddAccountCallback() {
                @Override
                public void onSuccess(Account account, String authToken) {
                    FileLogger.debug(TAG, "Android for work account added");
                    statusText.setText(R.string.afw_status_enable_profile);
                    try {
                        // Failure to apply the restrictions is only logged and does not stop the
                        // enrollment record or the finishing steps below.
                        ServiceLocator.getPolicyManager().setAggregateAfwRestrictions();
                    } catch (ProvisioningException | PolicyException e) {
                        FileLogger.warnWithThrowable(TAG, e, "Could not set aggregate restrictions");
                    }

                    final AgentSettings tokenSettings = ServiceLocator.getAgentSettings();
                    DeploymentDatabase databaseInterface = DatabaseFactory.createSecurityActionDatabase(getBaseContext());
                    // Start and end time are both taken at this moment in UTC, and status is
                    // COMPLETED. currentStatusReported is false, which leaves the result marked as
                    // not yet reported.
                    DeviceSecurityRecord securityResult = new DeviceSecurityRecord();
                    securityResult.setType(DeviceCommand.AFW_ENROLL);
                    securityResult.setSecurityActionId(tokenSettings.getAfwDeploymentId());
                    securityResult.setStartTime(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
                    securityResult.setEndTime(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
                    securityResult.setStatus(TaskStatus.COMPLETED);
                    securityResult.setCurrentStatusReported(false);
                    databaseInterface.save(securityResult);
                    // The database is closed right after the single save, so each success opens
                    // its own instance.
                    databaseInterface.close();

                    final ManagementMode managementType = DeviceUtils.getManagementType(ManagedAccountActivity.this);
                    // In profile owner mode the profile is synced and finalized, which finishes
                    // the activity. In every other mode the code queries, cancels notification 150
                    // and finishes with RESULT_OK itself.
                    if (ManagementMode.PROFILE_OWNER.equals(managementType)) {
                        FileLogger.debug(TAG, "Managed account created on work profile. Sending inventory.");
                        DeviceUtils.wakeUpForSync();
                        finalizeWorkProfile();
                    } else {

                        DeviceUtils.wakeUpForQuery();

                        ServiceLocator.getNotificationSender().cancelNotification(150);
                        setResult(RESULT_OK);
                        ManagedAccountActivity.this.finish();
                    }

                    try {
                        // This runs after the mode-specific branch, so it runs after finish() has
                        // already been called.
                        ServiceLocator.getPolicyManager().setAggregateAfwRestrictions();
                    } catch (ProvisioningException | PolicyException e) {
                        FileLogger.warnWithThrowable(TAG, e, "Failed to set aggregate restrictions");
                    }
                }

                @Override
                public void onError(AddAccountCallback.AddAccountError error) {
                    final AgentSettings securitySettings = ServiceLocator.getAgentSettings();
                    // The stored token is cleared, so a retry finds no token and asks the server
                    // for a fresh one instead of reusing this one.
                    securitySettings.edit().setAfwAuthenticationToken(null).commit();
                    FileLogger.warn(TAG, "Error while adding android for work account: " + error.toString());
                    // Resetting the flag lets the retry path call
                    // dpcSupport.addAndroidForWorkAccount again.
                    ManagedAccountActivity.this.accountRequested = false;

                    try {
                        ServiceLocator.getPolicyManager().setAggregateAfwRestrictions();
                    } catch (ProvisioningException | PolicyException e) {
                        FileLogger.warnWithThrowable(TAG, e, "Could not set aggregate restrictions");
                    }

                    progressBar.setVisibility(View.GONE);
                    statusText.setText(R.string.error_afw_add_account);
                    retryButton.setVisibility(View.VISIBLE);
                }
            };
        }

        FileLogger.info(TAG, "Adding android for work account");
        statusText.setText(R.string.afw_status_create_account);

        try {

            // We only want to add account once during activity execution
            if (!accountRequested) {
                try {
                    // ensure that user can add account
                    PolicyManager policyManager = ServiceLocator.getPolicyManager();
                    // The account cannot be added while MODIFY_ACCOUNTS is denied, so it is
                    // switched to allow first. If reading or applying the restriction fails, the
                    // failure is only logged and the add is still attempted.
                    if (policyManager.getRestriction(UserRestriction.MODIFY_ACCOUNTS) == SettingValue.DENY) {
                        policyManager.applyRestriction(UserRestriction.MODIFY_ACCOUNTS, SettingValue.ALLOW);
                    }
                } catch (ProvisioningException | PolicyException e) {
                    FileLogger.warnWithThrowable(TAG, e, "Could not set account modification restriction state");
                }

                // The flag is set only after the call returns. If the call throws, the catch below
                // resets the flag and shows retry, and the progress bar is not shown.
                dpcSupport.addAndroidForWorkAccount(authToken, accountCallback);
                accountRequested = true;
                progressBar.setVisibility(View.VISIBLE);
            } else {
                // Token received more than once, ignore duplicates
                FileLogger.debug(TAG, "Android for work account already requested, ignoring duplicate call");
            }
        } catch (Exception e) {
            // Any exception from this block lands here, including one thrown by dpcSupport.
            FileLogger.errorThrowable(TAG, e);

            // present retry option on errors
            retryButton.setVisibility(View.VISIBLE);
            accountRequested = false;
        }
    }

    /**
     * Finalizes work profile after creating account.
     */
    private void finalizeWorkProfile() {
        // Runs only from the success callback in profile owner mode, after the account exists.
        DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminComponentName = AdminReceiver.getComponentName(this);
        // The profile gets a fixed name before it is enabled.
        dpm.setProfileName(adminComponentName, "Examplecorp work profile");
        dpm.setProfileEnabled(adminComponentName);

        // Update UI
        statusText.setText(R.string.afw_status_complete);
        progressBar.setVisibility(View.GONE);

        // RESULT_OK reaches whichever activity started this one for a result.
        setResult(RESULT_OK);

        // Finish this activity
        finish();
    }

    /**
     * Setup the environment for creating AfW account.
     */
    private void ensureWorkingEnvironment() {
        // The flag is raised before the asynchronous call starts. Until a callback answers,
        // onResume, the retry button and the Play Store broadcast all skip starting a second
        // setup.
        setupInProgress = true;
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(getString(R.string.afw_status_setup_environment));
        final AgentSettings securitySettings = ServiceLocator.getAgentSettings();
        dpcSupport.ensureWorkingEnvironment(new SetupCallback() {

            @Override
            public void onSuccess() {
                FileLogger.debug(TAG, "Android for work accounts are working");
                statusText.setText(R.string.afw_status_create_account);
                // Persisting true makes later onResume and retry calls skip setup and go straight
                // to adding the account.
                securitySettings.edit().setAfwEnvironmentWorking(true).commit(); // The environment is now verified to be working

                // Request Android for work authentication key from server
                if (TextUtils.isEmpty(ServiceLocator.getAgentSettings().getAfwAuthenticationToken())) {
                    FileLogger.debug(TAG, "onResume(), Requesting Android for Work authentication token from server");
                    DeviceUtils.wakeUpForQuery();
                } else {
                    authToken = securitySettings.getAfwAuthenticationToken();
                    addAndroidForWorkAccount();
                }
            }

            @Override
            public void onError(SetupCallback.SetupError error) {
                FileLogger.warn(TAG, "Android for work accounts are not available: " + error.toString());
                // Storing false means the next resume, retry or Play Store broadcast runs setup
                // again.
                securitySettings.edit().setAfwEnvironmentWorking(false).commit(); // The environment is broken

                retryButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // Only an outdated Play Store gets its own message. For other errors the status
                // text keeps the setup message while the retry button appears.
                if (SetupCallback.SetupError.PLAY_STORE_OUTDATED.equals(error)) {
                    statusText.setText(R.string.error_afw_playstore_outdated);
                }

                // Clearing the flag here is what allows a retry to start a new setup.
                setupInProgress = false;
            }
        });
    }

    /**
     * Registers broadcast receiver for Android for Work authentication token.
     */
    private BroadcastReceiver registerBroadcastReceiver() {
        FileLogger.debug(TAG, "registerBroadcastReceiver()");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                FileLogger.debug(TAG, "onReceive(), action=" + intent.getAction());
                // Both actions read state from agent settings rather than from the intent extras.
                final AgentSettings settings = ServiceLocator.getAgentSettings();

                if ("com.welririo.client.AFW_AUTHENTICATION_KEY_RECEIVED".equals(intent.getAction())) {
                    // Received -> add AfW account
                    authToken = settings.getAfwAuthenticationToken();
                    addAndroidForWorkAccount();
                } else if ("com.welririo.client.PLAY_STORE_UPDATED_ACTION".equals(intent.getAction())) {
                    // After updating play store we need to re-register for AfW account
                    if (!settings.isAfwEnvironmentWorking()) {
                        retryButton.setVisibility(View.GONE);
                        if (!setupInProgress) {
                            ensureWorkingEnvironment();
                        }
                    }
                }
            }
        };

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.welririo.client.AFW_AUTHENTICATION_KEY_RECEIVED");
        filter.addAction("com.welririo.client.PLAY_STORE_UPDATED_ACTION");
        // Registration goes through the DeviceUtils helper. The returned receiver is stored by
        // onResume so that onPause can unregister the same instance.
        DeviceUtils.registerReceiverCompat(this, receiver, filter);

        return receiver;
    }
}
