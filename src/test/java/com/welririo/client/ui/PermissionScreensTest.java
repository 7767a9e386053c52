package com.welririo.client.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.dcmglobal.client.testing.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.model.ServiceLocator;
import testing.Screens;
import testing.TestDevice;

/** The runtime permission screens that the login screen opens. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PermissionScreensTest {

    private static final int G = PackageManager.PERMISSION_GRANTED;
    private static final int D = PackageManager.PERMISSION_DENIED;

    private Application app;

    @Before
    public void setUp() {
        app = TestDevice.start();
    }

    /** The user's answer to a permission request, delivered as the system delivers it. */
    private static void answer(Activity screen, PermissionsRequest request, int... results) {
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
    }

    @Test
    public void permissionsAreExplainedRequestedAndDenialsRemembered() {
        Activity screen = Screens.open(new Intent(app, PermissionsActivity.class)).get();
        ListView list = screen.findViewById(R.id.listView);
        Set<String> rows = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i).toString());
        }
        assertEquals(new HashSet<>(Arrays.asList(app.getString(R.string.permission_description_camera),
                app.getString(R.string.permission_description_notifications),
                app.getString(R.string.permission_description_read_phone_state),
                app.getString(R.string.permission_description_storage),
                app.getString(R.string.permission_description_contacts))), rows);

        screen.findViewById(R.id.btn_ok).performClick();
        PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(6, request.requestedPermissions.length);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_CONTACTS));

        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(request.requestedPermissions[i]) ? G : D;
        }
        answer(screen, request, results);
        assertTrue(screen.isFinishing());
        Set<String> denied = ServiceLocator.getAgentSettings().getDeniedPermissions();
        assertTrue(denied.contains(Manifest.permission.CAMERA));
        assertFalse(denied.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals("com.welririo.client.EXTERNAL_STORAGE_PERMISSIONS_GRANTED_ACTION",
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

        // Every permission is now granted or declined: nothing is asked again.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(Screens.open(new Intent(app, PermissionsActivity.class)).get().isFinishing());
    }

    @Test
    public void locationIsAskedForegroundFirstThenBackground() {
        Activity screen = Screens.open(new Intent(app, LocationPermissionActivity.class)).get();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.btn_ok).performClick();
        PermissionsRequest foreground = shadowOf(screen).getLastRequestedPermission();
        assertEquals(2, foreground.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                foreground.requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        answer(screen, foreground, G, D);
        assertFalse(screen.isFinishing());
        PermissionsRequest background = shadowOf(screen).getLastRequestedPermission();
        assertEquals(3, background.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_BACKGROUND_LOCATION}, background.requestedPermissions);

        answer(screen, background, D);
        assertTrue(screen.isFinishing());
        assertTrue(ServiceLocator.getAgentSettings().getDeniedPermissions().contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION));
        // Handled: the screen does not ask again.
        assertTrue(Screens.open(new Intent(app, LocationPermissionActivity.class)).get().isFinishing());
    }

    @Test
    public void anInterruptedLocationRequestKeepsTheScreenOpen() {
        Activity screen = Screens.open(new Intent(app, LocationPermissionActivity.class)).get();
        screen.findViewById(R.id.btn_ok).performClick();
        PermissionsRequest foreground = shadowOf(screen).getLastRequestedPermission();
        // An interrupted request comes back without data, that is with empty arrays.
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, foreground.requestCode), ClassParameter.from(Intent.class, null));
        assertFalse(screen.isFinishing());
    }
}
