package com.welririo.client.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;

import com.welririo.client.admin.AdminReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashSet;
import java.util.Set;

import testing.TestDevice;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ARMDeviceAdminServiceTest {

    private static Set<String> registeredActions(Application app) {
        Set<String> actions = new HashSet<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            wrapper.getIntentFilter().actionsIterator().forEachRemaining(actions::add);
        }
        return actions;
    }

    @Test
    public void runsInTheForegroundWithTheClientsReceiversWhileItLives() {
        Application app = TestDevice.start();
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(AdminReceiver.getComponentName(app));
        Set<String> before = registeredActions(app);

        ServiceController<ARMDeviceAdminService> service = Robolectric.buildService(ARMDeviceAdminService.class).create();
        assertEquals(600, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals("channel_foreground", shadowOf(service.get()).getLastForegroundNotification().getChannelId());
        Set<String> running = registeredActions(app);
        for (String action : new String[] {Intent.ACTION_PACKAGE_ADDED, DownloadManager.ACTION_DOWNLOAD_COMPLETE,
                "com.welririo.client.UNINSTALL_APP_SILENTLY", "com.welririo.client.OPERATION_CONFIRMED",
                "com.welririo.client.systemservices.location.TRACK_LOCATION", ShortcutListener.SHORTCUT_CREATED,
                Intent.ACTION_USER_PRESENT}) {
            assertTrue(action, running.contains(action));
        }

        service.destroy();
        assertEquals(before, registeredActions(app));
    }
}
