package com.welririo.client.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;

import com.dcmglobal.client.testing.R;
import com.welririo.client.engine.ARMDeviceAdminService;
import com.welririo.client.ui.PasswordPolicyDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import app.model.ServiceLocator;
import testing.Launcher;
import testing.ManagedDevice;
import testing.TestDevice;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AdminReceiverTest {

    private static void receive(Application app, String action) {
        new AdminReceiver().onReceive(app, new Intent(action).setComponent(AdminReceiver.getComponentName(app)));
    }

    @Test
    public void enablingStartsTheAdminServiceAndDisablingIsExplained() {
        Application app = TestDevice.start();
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(AdminReceiver.getComponentName(app));
        receive(app, DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(ARMDeviceAdminService.class.getName(), started.getComponent().getClassName());
        assertEquals(app.getText(R.string.description_disable_device_admin),
                new AdminReceiver().onDisableRequested(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED)));
    }

    @Test
    public void passwordChangeShowsOrClearsThePasswordNotification() {
        Application app = TestDevice.start();
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        shadowOf(dpm).setActiveAdmin(AdminReceiver.getComponentName(app));

        shadowOf(dpm).setActivePasswordSufficient(false);
        receive(app, DeviceAdminReceiver.ACTION_PASSWORD_CHANGED);
        Notification change = shadowOf(notifications).getNotification(80);
        assertNotNull(change);
        assertEquals("channel_normal_priority", change.getChannelId());
        Intent opens = shadowOf(change.contentIntent).getSavedIntent();
        assertEquals(PasswordPolicyDialogActivity.class.getName(), opens.getComponent().getClassName());

        shadowOf(dpm).setActivePasswordSufficient(true);
        receive(app, DeviceAdminReceiver.ACTION_PASSWORD_CHANGED);
        assertNull(shadowOf(notifications).getNotification(80));

        shadowOf(dpm).setActivePasswordSufficient(false);
        receive(app, DeviceAdminReceiver.ACTION_PASSWORD_CHANGED);
        receive(app, DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED);
        assertNull(shadowOf(notifications).getNotification(80));
    }

    @Test
    public void managedProfileProvisionedIsRecordedInTheSettings() {
        Application app = TestDevice.start();
        receive(app, "android.app.action.MANAGED_PROFILE_PROVISIONED");
        assertTrue(ServiceLocator.getAgentSettings().isManagedProfileProvisioningComplete());
    }

    @Test
    public void leavingLockTaskStartsTheKioskAppAgain() {
        Application app = TestDevice.start();
        ComponentName admin = ManagedDevice.makeDeviceOwner(app);
        Launcher.installApp(app, "com.example.notes", "Notes");
        ServiceLocator.getAgentSettings().edit().setKioskModePackageName("com.example.notes").commit();
        shadowOf(app).clearNextStartedActivities();

        receive(app, "android.app.action.LOCK_TASK_EXITING");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.example.notes", started.getComponent().getPackageName());
        assertTrue(Arrays.asList(app.getSystemService(DevicePolicyManager.class).getLockTaskPackages(admin)).contains("com.example.notes"));
    }
}
