package com.welririo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dcmglobal.client.testing.R;
import com.welririo.client.admin.AdminReceiver;
import com.welririo.launcher.drawer.InjectableAppDrawerFragment;
import com.welririo.launcher.home.LauncherHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Arrays;

import app.model.ColorScheme;
import app.model.Corner;
import app.model.DisplayOption;
import app.model.LockTaskMode;
import app.model.ServiceLocator;
import launcher.LauncherConfigurationFactory;
import launcher.LauncherController;
import testing.Launcher;
import testing.ManagedDevice;
import testing.TestDevice;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LauncherActivityTest {

    private Application app;

    private ActivityController<LauncherActivity> startLauncher(LockTaskMode type) {
        app = TestDevice.start();
        Launcher.installApp(app, "com.example.notes", "Notes");
        Launcher.installApp(app, "com.example.atlas", "Atlas");
        LauncherController controller = ServiceLocator.getLauncherController();
        controller.setConfiguration(LauncherConfigurationFactory.create(type, DisplayOption.DISPLAY_APPS_ALPHABETICALLY.getValue(),
                ColorScheme.BLACK, new HashSet<>(Arrays.asList("com.example.notes", "com.example.atlas")),
                Collections.emptySet(), false, Corner.UNKNOWN));
        controller.startLauncherActivity(0);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(controller.isLauncherActive());
        return Robolectric.buildActivity(LauncherActivity.class, started).setup();
    }

    private static Fragment currentPage(LauncherActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_launcher);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The home screen's app drawer button (the layout gives it no id). */
    private static View fab(Fragment home) {
        android.view.ViewGroup root = (android.view.ViewGroup) home.requireView();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof com.google.android.material.floatingactionbutton.FloatingActionButton) return root.getChildAt(i);
        }
        throw new AssertionError("no app drawer button");
    }

    /** The list item (clickable as a whole) that shows this text. */
    private static View item(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text + "|")) return list.getChildAt(i);
        }
        throw new AssertionError("no item " + text + " in " + texts(list));
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) all.append(texts(group.getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void homeScreenAndAppDrawerListTheAppsAndLaunchThem() {
        LauncherActivity activity = startLauncher(LockTaskMode.DEFAULT).get();
        Fragment home = currentPage(activity);
        assertTrue(home instanceof LauncherHomeFragment);
        RecyclerView list = home.requireView().findViewById(R.id.recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        String shown = texts(list);
        assertTrue(shown, shown.indexOf("Atlas") >= 0 && shown.indexOf("Atlas") < shown.indexOf("Notes"));
        shadowOf(app).clearNextStartedActivities();
        item(list, "Notes").performClick();
        assertEquals("com.example.notes", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // Outside kiosk mode the drawer button is shown; it opens the list of every launchable app.
        View fab = fab(home);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        ShadowLooper.idleMainLooper();
        Fragment drawer = currentPage(activity);
        assertTrue(drawer instanceof InjectableAppDrawerFragment);
        RecyclerView apps = drawer.requireView().findViewById(R.id.recyclerview);
        apps.measure(0, 0);
        apps.layout(0, 0, 1080, 1920);
        item(apps, "Atlas").performClick();
        assertEquals("com.example.atlas", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void securityCodeLeavesTheKioskOnlyWhenItIsRight() throws Exception {
        ActivityController<LauncherActivity> launcher = startLauncher(LockTaskMode.KIOSK_MULTI_APP);
        ServiceLocator.getAgentSettings().edit().setClientGuid("7d1f0c44-client").setKioskModePackageName("com.example.notes").commit();
        ComponentName admin = ManagedDevice.makeDeviceOwner(app);
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        dpm.setLockTaskPackages(admin, new String[] {"com.example.notes", app.getPackageName()});
        shadowOf(app.getSystemService(ActivityManager.class)).setLockTaskModeState(ActivityManager.LOCK_TASK_MODE_LOCKED);
        LauncherHomeFragment home = (LauncherHomeFragment) currentPage(launcher.get());
        // Kiosk mode hides the app drawer button.
        assertEquals(View.GONE, fab(home).getVisibility());

        home.onSettingsClick();
        Launcher.enterSecurityCode(home.getParentFragmentManager(), "000000");
        assertEquals(app.getString(R.string.toast_invalid_security_code), ShadowToast.getTextOfLatestToast());
        assertFalse(launcher.get().isFinishing());

        home.onSettingsClick();
        Launcher.enterSecurityCode(home.getParentFragmentManager(), securityCode("7d1f0c44-client"));
        assertEquals(app.getString(R.string.toast_launcher_exited), ShadowToast.getTextOfLatestToast());
        assertTrue(launcher.get().isFinishing());
        assertEquals(0, dpm.getLockTaskPackages(admin).length);

        // The system then leaves lock task mode; the kiosk app is not forced back this once.
        shadowOf(app.getSystemService(ActivityManager.class)).setLockTaskModeState(ActivityManager.LOCK_TASK_MODE_NONE);
        shadowOf(app).clearNextStartedActivities();
        new AdminReceiver().onReceive(app, new Intent("android.app.action.LOCK_TASK_EXITING"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The code the console shows for a device: the first 6 hex digits of SHA-1 over its client id. */
    private static String securityCode(String clientGuid) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(clientGuid.getBytes(StandardCharsets.UTF_8));
        return String.format("%02x%02x%02x", digest[0], digest[1], digest[2]);
    }
}
