package com.welririo.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.widget.TextView;

import com.dcmglobal.client.testing.R;
import com.welririo.client.admin.AdminReceiver;

import java.text.DateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;

import app.model.ClientStatus;
import app.model.ServiceLocator;
import testing.Screens;
import testing.ManagedDevice;
import testing.TestDevice;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestDevice.start();
        ManagedDevice.makeDeviceOwner(app);
    }

    private MainActivity open() {
        ActivityController<MainActivity> controller = Screens.open(new Intent(app, MainActivity.class));
        return controller.get();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsConnectionStatusAndFollowsSettingChanges() {
        long last = 1_700_000_000_000L;
        long next = last + 3_600_000L;
        ServiceLocator.getAgentSettings().edit()
                .setLastConnection(last).setLastConnectionOk(true)
                .setNextConnection(next).setNextConnectionEnd(next + 600_000L)
                .setStatusMessage("All policies applied")
                .setSyncStatus(ClientStatus.IDLE)
                .commit();
        MainActivity activity = open();
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

        assertEquals(app.getString(R.string.status_connected), text(activity, R.id.tv_title));
        assertEquals("All policies applied", text(activity, R.id.tv_summary));
        assertEquals(format.format(new Date(last)), text(activity, R.id.tv_last_connection));
        assertEquals(format.format(new Date(next)), text(activity, R.id.tv_next_connection_start));
        assertEquals(format.format(new Date(next + 600_000L)), text(activity, R.id.tv_next_connection_end));
        assertTrue(activity.findViewById(R.id.btn_sync_now).isEnabled());

        // While resumed, a setting change refreshes the screen: syncing disables Sync, a failed
        // connection is marked, and missing times read as unknown.
        ServiceLocator.getAgentSettings().edit()
                .setSyncStatus(ClientStatus.QUERYING).setLastConnectionOk(false).setNextConnectionEnd(0L)
                .commit();
        assertEquals(app.getString(R.string.status_querying), text(activity, R.id.tv_title));
        assertFalse(activity.findViewById(R.id.btn_sync_now).isEnabled());
        assertEquals(format.format(new Date(last)) + " " + app.getString(R.string.suffix_failed),
                text(activity, R.id.tv_last_connection));
        assertEquals(app.getString(R.string.value_unknown), text(activity, R.id.tv_next_connection_start));

        ServiceLocator.getAgentSettings().edit().setSyncStatus(ClientStatus.IDLE).commit();
        assertEquals(app.getString(R.string.status_connection_failed), text(activity, R.id.tv_title));
    }

    @Test
    public void settingsButtonOpensSettingsAndBackClosesThem() {
        MainActivity activity = open();
        activity.findViewById(R.id.btn_settings).performClick();
        ShadowLooper.idleMainLooper();
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof SettingsFragment);

        activity.onBackPressed();
        activity.getFragmentManager().executePendingTransactions();
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void broadcastsWhileResumedOpenTheScreensTheyAskFor() {
        MainActivity activity = open();

        Intent invalid = new Intent("com.welririo.client.INVALID_CLIENT_STATE");
        invalid.putExtra("message", "Duplicate client");
        app.sendBroadcast(invalid, null);
        ShadowLooper.idleMainLooper();
        Intent started = Screens.nextStarted();
        assertEquals(InvalidStateActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Duplicate client", started.getStringExtra("message"));

        Intent profile = new Intent("com.welririo.client.AFW_ENROLL_ACTION");
        profile.putExtra("deployment_id", 7L);
        profile.putExtra("provisioning_type", 1);
        app.sendOrderedBroadcast(profile, null);
        ShadowLooper.idleMainLooper();
        started = Screens.nextStarted();
        assertEquals(ConfirmProfileProvisionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7L, started.getLongExtra("deployment_id", 0));

        Intent account = new Intent("com.welririo.client.AFW_ENROLL_ACTION");
        account.putExtra("provisioning_type", 2);
        account.putExtra("deployment_id", 8L);
        app.sendOrderedBroadcast(account, null);
        ShadowLooper.idleMainLooper();
        assertEquals(ManagedAccountActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertFalse(activity.isFinishing());

        // A Knox key broadcast while no key is stored closes the screen.
        app.sendOrderedBroadcast(new Intent("com.welririo.client.ACTION_SAFE_KEY_RECEIVED"), null);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void profileOwnerWithoutWorkAccountIsSentToCreateIt() {
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setDeviceOwner(null);
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setProfileOwner(AdminReceiver.getComponentName(app));
        open();
        Intent started = Screens.nextStarted();
        assertEquals(ManagedAccountActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
