package com.welririo.client.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.welririo.client.admin.AdminReceiver;
import com.welririo.client.engine.ARMDeviceAdminService;
import com.welririo.launcher.LauncherActivity;
import com.welririo.launcher.LauncherModeBootListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

import app.model.ServiceLocator;
import testing.Launcher;
import testing.TestDevice;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ARMApplicationTest {

    @Test
    public void startInitializesTheAgentInNormalMode() {
        Application app = TestDevice.start();

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, ARMDeviceAdminService.class)));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(NotificationManager.IMPORTANCE_MAX, notifications.getNotificationChannel("channel_alarm").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, notifications.getNotificationChannel("channel_normal_priority").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("channel_high_priority").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_MIN, notifications.getNotificationChannel("channel_foreground").getImportance());
        assertEquals(445, ServiceLocator.getAgentSettings().getInstalledClientVersion());

        // the admin service finds the start-up done: it runs once
        Robolectric.buildService(ARMDeviceAdminService.class).create();
        assertEquals(1, ShadowLog.getLogsForTag("ARMApplication").stream()
                .filter(log -> log.msg.equals("Initializing the application in normal mode")).count());
    }

    @Test
    public void bootStartsTheAdminServiceOnlyForAnActiveDeviceAdmin() {
        Application app = TestDevice.start();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);

        new ARMBootReceiver().onReceive(app, boot);
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(AdminReceiver.getComponentName(app));
        new ARMBootReceiver().onReceive(app, new Intent("android.intent.action.LOCKED_BOOT_COMPLETED"));
        assertNull(shadowOf(app).getNextStartedService());
        new ARMBootReceiver().onReceive(app, boot);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(ARMDeviceAdminService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void bootBringsBackTheLauncherOnlyWhenItWasActive() {
        Application app = TestDevice.start();
        new LauncherModeBootListener().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());

        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, LauncherActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        new LauncherModeBootListener().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LauncherActivity.class.getName(), started.getComponent().getClassName());
    }
}
