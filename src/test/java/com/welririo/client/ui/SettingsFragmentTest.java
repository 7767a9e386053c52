package com.welririo.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dcmglobal.client.testing.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.model.ServiceLocator;
import logging.FileLogger;
import testing.Screens;
import testing.ManagedDevice;
import testing.TestDevice;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SettingsFragmentTest {

    private Application app;
    private ActivityController<MainActivity> main;
    private MainActivity activity;
    private SettingsFragment settings;

    @Before
    public void setUp() {
        app = TestDevice.start();
        ManagedDevice.makeDeviceOwner(app);
        ServiceLocator.getAgentSettings().edit().setClientGuid("4f1c-guid").commit();
        // As the user reaches it: the Settings button of the status screen.
        main = Screens.open(new Intent(app, MainActivity.class));
        activity = main.get();
        activity.findViewById(R.id.btn_settings).performClick();
        ShadowLooper.idleMainLooper();
        activity.getFragmentManager().executePendingTransactions();
        settings = (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps a row of the preference list, as the user does. */
    private void tap(String key) {
        Preference preference = settings.findPreference(key);
        ListView list = settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    private void enterInterval(String key, String value) {
        tap(key);
        EditTextPreference preference = (EditTextPreference) settings.findPreference(key);
        preference.getEditText().setText(value);
        ((AlertDialog) preference.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void intervalsAreValidatedBeforeTheyAreStored() {
        enterInterval("query_interval_minutes", "5");
        assertEquals(app.getString(R.string.preference_default_query_interval),
                String.valueOf(ServiceLocator.getAgentSettings().getQueryIntervalMinutes()));
        enterInterval("query_interval_minutes", "30");
        assertEquals(30, ServiceLocator.getAgentSettings().getQueryIntervalMinutes());
        assertEquals("30", settings.findPreference("query_interval_minutes").getSummary());

        enterInterval("inventory_interval_minutes", "0");
        assertEquals(app.getString(R.string.preference_default_inventory_interval),
                String.valueOf(ServiceLocator.getAgentSettings().getInventoryIntervalMinutes()));
        enterInterval("inventory_interval_minutes", "1");
        assertEquals(1, ServiceLocator.getAgentSettings().getInventoryIntervalMinutes());
        // A cleared field is refused and the stored value stays.
        enterInterval("inventory_interval_minutes", "");
        assertEquals(1, ServiceLocator.getAgentSettings().getInventoryIntervalMinutes());
    }

    @Test
    public void rowsShowStoredValuesAndLiveState() {
        assertEquals("4f1c-guid", settings.findPreference("client_guid").getSummary());
        assertEquals(app.getString(R.string.value_unknown), settings.findPreference("server_guid").getSummary());
        // No kiosk mode runs: its row cannot be used. The restriction policy is on for a device owner.
        assertEquals(app.getString(R.string.pref_summary_current_state_disabled), settings.findPreference("disable_kiosk_mode").getSummary());
        assertFalse(settings.findPreference("disable_kiosk_mode").isEnabled());
        assertEquals(app.getString(R.string.pref_summary_current_state_enabled), settings.findPreference("disable_restrictions").getSummary());
        assertTrue(settings.findPreference("disable_restrictions").isEnabled());
        assertTrue(settings.findPreference("view_logs").isEnabled());
    }

    @Test
    public void actionRowsOpenTheirScreensAndTheSendLogsDialog() throws IOException {
        // No log file yet: only a toast. (The file is written where the logger says it writes.)
        File log = new File(FileLogger.getLogFilePath() + ".0");
        log.delete();
        tap("view_logs");
        assertEquals(app.getString(R.string.toast_log_file_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        try (FileWriter writer = new FileWriter(log)) {
            writer.write("2026-01-01 10:00:00  Info SyncJob : done");
        }
        tap("view_logs");
        Intent viewer = Screens.nextStarted();
        assertEquals(LogViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(FileLogger.getLogFilePath() + ".0", viewer.getStringExtra("extra_log_file"));

        tap("view_privacy_policy");
        assertEquals(PrivacyPolicyActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        tap("view_data_collection");
        assertEquals(DataCollectionActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

        tap("send_logs");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText message = dialog.findViewById(R.id.et_message);
        EditText email = dialog.findViewById(R.id.et_email);
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        message.setText("The device does not sync");
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        email.setText("user@example.org");
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        message.setText("");
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    }

    /** The right code: the first 3 bytes of SHA-1 over the client GUID, in hex, in any case. */
    private void enterRightCode(Intent request) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest("4f1c-guid".getBytes());
        String code = String.format("%02x%02x%02x", digest[0], digest[1], digest[2]);
        SecurityCodeDialogActivity dialog = Screens.<SecurityCodeDialogActivity>open(request).get();
        ((EditText) dialog.findViewById(R.id.et_passcode)).setText(code);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
    }

    @Test
    public void disablingRunningKioskModeAsksForTheSecurityCodeFirst() throws Exception {
        // The kiosk app is pinned (lock task mode): the row becomes usable when the screen is shown again.
        shadowOf(app.getSystemService(ActivityManager.class)).setLockTaskModeState(ActivityManager.LOCK_TASK_MODE_LOCKED);
        main.pause().resume();
        assertEquals(app.getString(R.string.pref_summary_current_state_enabled), settings.findPreference("disable_kiosk_mode").getSummary());
        tap("disable_kiosk_mode");
        Intent request = Screens.nextStarted();
        assertEquals(SecurityCodeDialogActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(app.getString(R.string.dialog_security_code_kiosk_mode_policy_title), request.getStringExtra("title"));
        enterRightCode(request);
        assertEquals(app.getString(R.string.toast_kiosk_mode_disabled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void disablingRestrictionsAsksForTheSecurityCodeFirst() throws Exception {
        tap("disable_restrictions");
        Intent request = Screens.nextStarted();
        assertEquals(SecurityCodeDialogActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(app.getString(R.string.dialog_security_code_restrictions_policy_title), request.getStringExtra("title"));

        // A wrong code: the dialog answers -2 and the settings tell the code was invalid.
        SecurityCodeDialogActivity dialog = Screens.<SecurityCodeDialogActivity>open(request).get();
        assertEquals(request.getStringExtra("title"),
                ((TextView) dialog.findViewById(R.id.tv_security_code_title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_passcode)).setText("000000");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(-2, shadowOf(dialog).getResultCode());
        shadowOf(activity).receiveResult(request, -2, null);
        assertEquals(app.getString(R.string.toast_invalid_security_code), ShadowToast.getTextOfLatestToast());

        enterRightCode(request);
        assertEquals(app.getString(R.string.toast_restrictions_cleared), ShadowToast.getTextOfLatestToast());
    }
}
