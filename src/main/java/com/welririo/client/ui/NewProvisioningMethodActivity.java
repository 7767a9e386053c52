package com.welririo.client.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;

import java.util.List;
import java.util.Objects;

import app.model.ServiceLocator;

import logging.FileLogger;

import provisioning.PostProvisioner;

import settings.AgentSettings;

/**
 * Activity used in provisioning to select between device owner and profile owner mode.
 */
@TargetApi(Build.VERSION_CODES.Q)
public class NewProvisioningMethodActivity extends Activity {

    /**
     * Tag to identify the class in log messages.
     */
    private static final String TAG = "NewProvisioningMethodActivity";

    /**
     * Gets the provisioning mode.
     *
     * @param intent The intent used to launch this activity.
     * @return The provisioning mode.
     */
    private int getProvisioningMode(Intent intent) {
        // The admin extras bundle must be present, or requireNonNull throws NullPointerException.
        // "ProvisioningMode" may be a string or an int. A string such as "2" is parsed to 2, and a
        // non-numeric string throws NumberFormatException.
        PersistableBundle adminExtras = intent.getParcelableExtra(
            DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE);
        String mode = Objects.requireNonNull(adminExtras).getString("ProvisioningMode");
        if (mode != null) {
            // Mode given as a string
            return Integer.parseInt(mode);
        } else {
            // Mode given as an integer, fully managed device if not defined
            return adminExtras.getInt("ProvisioningMode",
                DevicePolicyManager.PROVISIONING_MODE_FULLY_MANAGED_DEVICE);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        FileLogger.verbose(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getAction();
        FileLogger.debug(TAG, "Action=" + action);

        if (action.equals(DevicePolicyManager.ACTION_GET_PROVISIONING_MODE)) {
            // the method and mode is encoded in the extras
            Intent result = new Intent();

            // Every branch below sets a result and the activity finishes right after.
            int requestedMode = getProvisioningMode(intent);

            // Before Android R, managed profile mode is cancelled
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                && requestedMode == DevicePolicyManager.PROVISIONING_MODE_MANAGED_PROFILE) {
                setResult(RESULT_CANCELED, result);
            } else {
                // On Android 12, device returns a list of provisioning modes allowed -> verify that wanted provisioning
                // mode is on the list of allowed modes
                List<Integer> allowedModes = null;
                // From API 31 the requested mode must be in the platform's allowed list. A missing
                // list counts as not allowed.
                if (Build.VERSION.SDK_INT >= 31) {
                    allowedModes = intent.getIntegerArrayListExtra(
                        DevicePolicyManager.EXTRA_PROVISIONING_ALLOWED_PROVISIONING_MODES);
                }
                if (Build.VERSION.SDK_INT < 31 || (allowedModes != null && allowedModes.contains(requestedMode))) {
                    FileLogger.debug(TAG, "Provisioning mode " + requestedMode + " allowed");
                    final AgentSettings securitySettings = ServiceLocator.getAgentSettings();
                    // Records whether a managed profile was chosen, for later provisioning steps
                    // to read.
                    securitySettings.edit().setManagedProfileProvisioning(requestedMode
                        == DevicePolicyManager.PROVISIONING_MODE_MANAGED_PROFILE).commit();

                    result.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_MODE, requestedMode);

                    setResult(RESULT_OK, result);
                } else {
                    // Wanted mode not allowed, abort.
                    FileLogger.error(TAG, "Wanted provisioning mode " + requestedMode
                        + " is not in the list of allowed modes: " + allowedModes);
                    setResult(RESULT_CANCELED, result);
                }
            }

            finish();

        } else if (action.equals(DevicePolicyManager.ACTION_ADMIN_POLICY_COMPLIANCE)) {
            // The compliance step runs post-provisioning on the same intent and always reports
            // RESULT_OK.
            PostProvisioner m = new PostProvisioner(this);
            m.performPostProvisioningSteps(getIntent());
            setResult(RESULT_OK);
            finish();
        }
    }
}
