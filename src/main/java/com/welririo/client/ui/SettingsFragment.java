/*
 * Shows the client's settings screen, keeps each row's summary in step with stored values and
 * device state, and turns clicks on action rows into work. A click goes through
 * handlePreferenceTreeClick, which maps the row key to a result code. onPreferenceTreeClick then
 * either treats it as done or opens SecurityCodeDialogActivity with request code 10 for kiosk mode
 * or 20 for restrictions, and onActivityResult does the disabling only when that dialog returns
 * RESULT_OK. Summaries are rebuilt by walking the whole tree in onCreate and onResume, and per key
 * through the shared-preference listener, which is registered in onResume and removed in onPause.
 */
package com.welririo.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dcmglobal.client.testing.R;

import safe.application.ServiceException;
import safe.application.KnoxActivator;

import settings.ValueValidator;

import app.model.ProvisioningException;
import app.model.ServiceLocator;

import logging.FileLogger;

import device.policy.PolicyException;

import app.files.StorageHelper;

import kiosk.KioskModeRunner;

/**
 * Fragment for modifying settings.
 *
 */
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "SettingsFragment";

    /**
     * Return codes of handlePreferenceTreeClick: RESULT_HANDLED means the action ran in place, the
     * two disable codes mean onPreferenceTreeClick must first ask for the security code, and
     * RESULT_NOT_HANDLED leaves the click to the default handler.
     */
    public static final int RESULT_DISABLE_KIOSK_MODE = 2;
    public static final int RESULT_DISABLE_RESTRICTIONS = 3;
    public static final int RESULT_HANDLED = 1;
    public static final int RESULT_NOT_HANDLED = 0;

    /**
     * Returns true only when the policy manager clears its restrictions without throwing; either
     * exception counts as failure and is not logged.
     */
    private boolean clearAFWRestrictions() {
        boolean restrictionsCleared;
        try {
            ServiceLocator.getPolicyManager().clearRestrictions();
            restrictionsCleared = true;
        } catch (ProvisioningException | PolicyException e) {
            restrictionsCleared = false;
        }
        return restrictionsCleared;
    }

    /**
     * Same contract as clearAFWRestrictions, but for the Knox restrictions manager; only a
     * ServiceException is logged, while a ProvisioningException returns false silently.
     */
    private boolean clearSAFERestrictions() {
        try {
            KnoxActivator.getRestrictionsManager().clearRestrictions();
            return true;
        } catch (ServiceException ex) {
            FileLogger.warnWithThrowable(TAG, ex, "Failed to disable kiosk mode or restrictions");
            return false;
        } catch (ProvisioningException ex) {
            return false;
        }
    }

    /**
     * Checks run in order existence, readability, then regular file, and the first failing check
     * logs its own reason and decides the result.
     */
    private boolean isLogFileAccessible(String logFilePath) {
        StorageHelper storageHelper = ServiceLocator.getStorageHelper();
        boolean validLogFile;
        if (!storageHelper.exists(logFilePath)) {
            FileLogger.warn(TAG, "Log file does not exist");
            validLogFile = false;
        } else if (!storageHelper.canRead(logFilePath)) {
            FileLogger.warn(TAG, "Cannot read log file");
            validLogFile = false;
        } else if (!storageHelper.isFile(logFilePath)) {
            FileLogger.warn(TAG, "Target is a directory, not a log file");
            validLogFile = false;
        } else {
            validLogFile = true;
        }
        return validLogFile;
    }

    /**
     * Recurses into categories and nested screens, so only leaf rows get a summary; the count is
     * read once before the loop.
     */
    private void loopPreferences(PreferenceGroup preferenceGroup) {
        for (int i = 0, end = preferenceGroup.getPreferenceCount(); i < end; i++) {
            Preference preference = preferenceGroup.getPreference(i);
            if (preference instanceof PreferenceGroup) {
                // Preference category or similar
                loopPreferences((PreferenceGroup) preference);
            } else {
                updatePreferenceSummary(preference);
            }
        }
    }

    /**
     * The send lambda reads both fields when the button is pressed, not when the dialog is built,
     * so it always sends the latest text.
     */
    private void showSendLogsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_send_logs_title);
        View container = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_problem_description, null);
        builder.setView(container);
        builder.setPositiveButton(R.string.dialog_send_logs_button, (dialog, which) -> {
            String message = ((EditText) container.findViewById(R.id.et_message)).getText().toString();
            String senderEmail = ((EditText) container.findViewById(R.id.et_email)).getText().toString();
            ServiceLocator.getLogSender().send(message, senderEmail, null);
        });
        // The dialog has to be shown before its positive button can be fetched, because
        // AlertDialog creates its buttons only then.
        AlertDialog dialog = builder.show();

        // Initially disable positive button. Only allows sending logs when both
        // message and email address are defined
        Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setEnabled(false);
        EditText messageField = (EditText) container.findViewById(R.id.et_message);
        EditText emailField = (EditText) container.findViewById(R.id.et_email);
        // One watcher is shared by both fields and rechecks both on every edit, so typing order
        // does not matter; a message made only of spaces still counts as filled.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no-op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // no-op
            }

            @Override
            public void afterTextChanged(Editable s) {
                okButton.setEnabled((messageField.getText().length() > 0) && (emailField.getText().length() > 0));
            }
        };
        messageField.addTextChangedListener(watcher);
        emailField.addTextChangedListener(watcher);
    }

    /**
     * Sets the summary and enabled state of the kiosk row. On API 28 or later lock task mode is
     * checked first, and because of the short-circuit the Knox kiosk manager is only asked when
     * lock task mode is off.
     */
    private void updateKioskModePreference(Preference preference) {
        try {
            // Kiosk mode is active if lock task mode is on (API 28+) or SAFE kiosk mode is enabled
            boolean kioskModeActive =
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && KioskModeRunner.isLockTaskModeOn(preference.getContext()))
                            ||
                            (KnoxActivator.isKioskModeAvailable() && KnoxActivator.getKioskManager().isKioskModeActive());
            preference.setSummary(kioskModeActive ? getString(R.string.pref_summary_current_state_enabled) : getString(R.string.pref_summary_current_state_disabled));
            // The row is enabled only while kiosk mode is on, so it can only be clicked to turn
            // off something that is active.
            preference.setEnabled(kioskModeActive);
        } catch (ServiceException ex) {
            // On a ServiceException the row keeps whatever summary and enabled state it already
            // had.
            FileLogger.warnWithThrowable(TAG, ex, "Failed to check kiosk mode status");
        } catch (ProvisioningException ex) {
            preference.setSummary(getString(R.string.pref_summary_kiosk_mode_not_supported));
            preference.setEnabled(false);
        }
    }

    /**
     * Handles plain Preference rows, which have no stored value of their own, by key; any key not
     * listed here is disabled with its summary cleared.
     */
    private void updateNonStandardPreference(Preference preference, SharedPreferences sharedPreferences) {
        String key = preference.getKey();
        if ("client_guid".equals(key) || "server_guid".equals(key)) {
            // The GUID rows show the stored string, or the unknown text when none has been stored
            // yet.
            preference.setSummary(sharedPreferences.getString(key, getString(R.string.value_unknown)));
        } else if ("disable_kiosk_mode".equals(key)) {
            updateKioskModePreference(preference);
        } else if ("disable_restrictions".equals(key)) {
            updateRestrictionsPreference(preference);
        } else if ("view_logs".equals(key) ||
                "send_logs".equals(key) ||
                "view_privacy_policy".equals(key) ||
                "view_data_collection".equals(key)) {
            // no-op since we do not want to change summary
        } else {
            preference.setEnabled(false);
            preference.setSummary(null);
        }
    }

    /**
     * EditText rows show their text or the unknown text when empty or null, and checkbox rows are
     * left alone. Only rows whose class is exactly Preference go on to
     * updateNonStandardPreference; any other subclass is logged as unknown.
     */
    private void updatePreferenceSummary(Preference preference) {
        if (preference instanceof EditTextPreference) {
            EditTextPreference pref = (EditTextPreference) preference;
            String text = pref.getText();
            pref.setSummary(TextUtils.isEmpty(text) ? getString(R.string.value_unknown) : text);
        } else if (preference instanceof ListPreference) {
            ListPreference pref = (ListPreference) preference;
            // The stored value is used as an index into the entries, so values must be decimal
            // strings from 0 to entries-1: a value of "2" shows the third entry, while a
            // non-numeric value throws NumberFormatException.
            pref.setSummary(pref.getEntries()[Integer.parseInt(pref.getValue())]);
        } else if (!(preference instanceof CheckBoxPreference)) {
            if (preference.getClass().getName().equals(Preference.class.getName())) {
                updateNonStandardPreference(preference, PreferenceManager.getDefaultSharedPreferences(getActivity()));
            } else {
                FileLogger.error(TAG, "Unknown preference type, class=" + preference.getClass().getName() + ", key=" + preference.getKey());
            }
        }
    }

    /**
     * Asks Knox first and falls back to the policy manager only when Knox reports no restriction
     * or fails. notSupported is cleared as soon as either source answers, so the row reads not
     * supported only when both fail.
     */
    private void updateRestrictionsPreference(Preference preference) {
        boolean restrictionsSet;
        boolean notSupported;

        try {
            restrictionsSet = KnoxActivator.getRestrictionsManager().hasAnyRestriction();
            notSupported = false;
        } catch (ServiceException ex) {
            FileLogger.warn(TAG, "Failed to check SAFE restrictions status: " + ex.getErrorCode().getMessage());
            restrictionsSet = false;
            notSupported = true;
        } catch (ProvisioningException ignore) {
            restrictionsSet = false;
            notSupported = true;
        }

        // Example: Knox throws ProvisioningException and the policy manager returns false, so
        // notSupported ends false and the row shows disabled. If Knox returns true the policy
        // manager is never asked.
        if (!restrictionsSet) {
            try {
                restrictionsSet = ServiceLocator.getPolicyManager().hasAnyRestriction();
                notSupported = false;
            } catch (ProvisioningException | PolicyException ignore) {
                restrictionsSet = false;
            }
        }

        if (notSupported) {
            preference.setSummary(getString(R.string.pref_summary_restrictions_not_supported));
            preference.setEnabled(false);
        } else {
            preference.setSummary(restrictionsSet ? getString(R.string.pref_summary_current_state_enabled) : getString(R.string.pref_summary_current_state_disabled));
            preference.setEnabled(restrictionsSet);
        }
    }

    /**
     * Maps a clicked row to a result code; only the log, privacy, data collection and send rows
     * are acted on here, and the disable rows are left to the caller.
     */
    public int handlePreferenceTreeClick(Preference preference) {
        int result;
        String key = preference.getKey();
        if ("view_logs".equals(key)) {
            // The viewer opens FileLogger's base path with ".0" appended, not the base path
            // itself.
            String logFilePath = FileLogger.getLogFilePath() + ".0";
            if (isLogFileAccessible(logFilePath)) {
                Intent intent = new Intent(getActivity(), LogViewerActivity.class);
                intent.putExtra("extra_log_file", logFilePath);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), R.string.toast_log_file_not_available, Toast.LENGTH_LONG).show();
            }
            // The click counts as handled even when only the toast was shown, so the default
            // handler never runs for this row.
            result = RESULT_HANDLED;
        } else if ("view_privacy_policy".equals(key)) {
            Intent PrivacyPolicyIntent = new Intent(getContext(), PrivacyPolicyActivity.class);
            startActivity(PrivacyPolicyIntent);
            result = RESULT_HANDLED;
        } else if ("view_data_collection".equals(key)) {
            Intent DataCollectionIntent = new Intent(getContext(), DataCollectionActivity.class);
            startActivity(DataCollectionIntent);
            result = RESULT_HANDLED;
        } else if ("send_logs".equals(key)) {
            showSendLogsDialog();
            result = RESULT_HANDLED;
        } else if ("disable_kiosk_mode".equals(key)) {
            result = RESULT_DISABLE_KIOSK_MODE;
        } else if ("disable_restrictions".equals(key)) {
            result = RESULT_DISABLE_RESTRICTIONS;
        } else {
            result = RESULT_NOT_HANDLED;
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK and -2 are acted on; any other result, such as RESULT_CANCELED from
        // closing the dialog with back, does nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10) {
                FileLogger.debug(TAG, "Security dialog closed with successful authentication for disabling kiosk " +
                        "mode");
                boolean kioskModeStopped = false;
                // Knox defaults are restored only when the Knox kiosk feature is available, and
                // the kiosk row is refreshed right after.
                try {
                    if (KnoxActivator.isKioskModeAvailable()) {
                        KnoxActivator.getKioskManager().restoreDefaults();
                        updateKioskModePreference(getPreferenceScreen().findPreference("disable_kiosk_mode"));
                        kioskModeStopped = true;
                    }
                } catch (ServiceException ex) {
                    FileLogger.warnWithThrowable(TAG, ex, "Failed to disable SAFE kiosk mode");
                } catch (ProvisioningException ex) {
                    FileLogger.warnWithThrowable(TAG, ex, "Failed to disable SAFE kiosk mode; feature not supported");
                }

                // also stop kiosk mode through the kiosk mode runner
                if (KioskModeRunner.getInstance().stopKioskModeInternal(getContext(), false, true)) {
                    kioskModeStopped = true;
                }

                if (kioskModeStopped) {
                    Toast.makeText(getActivity(), getString(R.string.toast_kiosk_mode_disabled), Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 20) {
                FileLogger.debug(TAG, "Security dialog closed with successful authentication for disabling restrictions");
                boolean restrictionsCleared = clearSAFERestrictions();
                // The compound assignment still calls clearAFWRestrictions after a Knox success,
                // so both sources are always cleared; the row is refreshed and the toast shown if
                // either succeeded.
                restrictionsCleared |= clearAFWRestrictions();
                if (restrictionsCleared) {
                    updateRestrictionsPreference(getPreferenceManager().findPreference("disable_restrictions"));
                    Toast.makeText(getActivity(), getString(R.string.toast_restrictions_cleared), Toast.LENGTH_LONG).show();
                }
            }
        } else if (resultCode == -2) {
            // -2 is the code SecurityCodeDialogActivity sets for a wrong code.
            Toast.makeText(getActivity(), getString(R.string.toast_invalid_security_code), Toast.LENGTH_LONG).show();
            FileLogger.debug(TAG, "Security dialog closed without successful authentication");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FileLogger.verbose(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        // ensure that the default values from the preferences file are used
        // even if the application hasn't been started before
        PreferenceManager.setDefaultValues(getActivity(), R.xml.client_preferences, false);

        // Stored defaults are written first, with readAgain false so it happens only once, so the
        // summaries built by updateView read real values rather than empty ones.
        addPreferencesFromResource(R.xml.client_preferences);
        final PreferenceScreen preferenceScreen = getPreferenceScreen();
        // The text is parsed as an int before validation, and returning false from the listener
        // keeps the old value. Non-numeric text is rejected.
        preferenceScreen.findPreference("query_interval_minutes").setOnPreferenceChangeListener(this::validateInterval);
        preferenceScreen.findPreference("inventory_interval_minutes").setOnPreferenceChangeListener(this::validateInterval);
        updateView(preferenceScreen);
    }

    /**
     * ValueValidator decides by preference key: "15" is checked as 15 for that key, and text such
     * as "abc" or "" is rejected before it is called.
     */
    private boolean validateInterval(Preference preference, Object newValue) {
        try {
            return ValueValidator.validate(preference.getKey(), Integer.parseInt((String) newValue));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces the fragment's default layout with the app's own preferences layout.
        return inflater.inflate(R.layout.activity_preferences, container, false);
    }

    @Override
    public void onPause() {
        FileLogger.verbose(TAG, "onPause()");
        super.onPause();
        final SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
        // Pairs with the registration in onResume so no summary updates arrive while the fragment
        // is paused.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * @return {@code true} if the preference click event was handled, which prevents the
     * standard preference handler to be triggered.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        boolean result = false;
        // A true result stops the default handling; RESULT_NOT_HANDLED leaves result false so the
        // framework acts on the row as usual.
        switch (handlePreferenceTreeClick(preference)) {
            case RESULT_HANDLED: {
                result = true;
                break;
            }
            case RESULT_DISABLE_KIOSK_MODE: {
                Intent intent = new Intent(getActivity(), SecurityCodeDialogActivity.class);
                intent.putExtra("title", getString(R.string.dialog_security_code_kiosk_mode_policy_title));
                // Request codes 10 and 20 must match the branches in onActivityResult, which is
                // where the disabling actually happens.
                startActivityForResult(intent, 10); // see onActivityResult for handling
                result = true;
                break;
            }
            case RESULT_DISABLE_RESTRICTIONS: {
                Intent intent = new Intent(getActivity(), SecurityCodeDialogActivity.class);
                intent.putExtra("title", getString(R.string.dialog_security_code_restrictions_policy_title));
                startActivityForResult(intent, 20); // see onActivityResult for handling
                result = true;
                break;
            }
            case RESULT_NOT_HANDLED:
                // no-op
        }
        return result;
    }

    @Override
    public void onResume() {
        FileLogger.verbose(TAG, "onResume()");
        super.onResume();
        final SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        // The full refresh after registering catches changes made while paused, such as kiosk mode
        // or restrictions disabled in onActivityResult, which runs before onResume.
        updateView(getPreferenceScreen());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference gives null for keys stored without a row on this screen, and those
        // changes are ignored.
        final Preference preference = getPreferenceScreen().findPreference(key);
        if (preference != null) {
            updatePreferenceSummary(preference);
        }
    }

    public void updateView(PreferenceScreen root) {
        // Public entry point for a full summary refresh from the given root.
        loopPreferences(root);
    }
}
