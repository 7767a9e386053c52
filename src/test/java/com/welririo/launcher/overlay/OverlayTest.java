package com.welririo.launcher.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dcmglobal.client.testing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;

import app.model.ColorScheme;
import app.model.Corner;
import app.model.LockTaskMode;
import app.model.ServiceLocator;
import launcher.LauncherConfigurationFactory;
import launcher.LauncherController;
import testing.Launcher;
import testing.TestDevice;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class OverlayTest {

    @Test
    public void singleAppKioskOverlayOpensTheSecurityCodeSheetAfterFiveTaps() {
        Application app = TestDevice.start();
        Launcher.installApp(app, "com.example.notes", "Notes");
        ServiceLocator.getAgentSettings().edit().setClientGuid("7d1f0c44-client").commit();
        ShadowSettings.setCanDrawOverlays(true);
        LauncherController controller = ServiceLocator.getLauncherController();
        controller.setConfiguration(LauncherConfigurationFactory.create(LockTaskMode.KIOSK_SINGLE_APP, 0, ColorScheme.BLACK,
                Collections.singleton("com.example.notes"), Collections.emptySet(), true, Corner.BOTTOM_RIGHT));
        controller.startLauncherActivity(0);
        ShadowLooper.idleMainLooper();

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(OverlayService.class.getName(), start.getComponent().getClassName());
        assertEquals(Corner.BOTTOM_RIGHT.getValue(), start.getIntExtra("overlay_position", 0));
        OverlayService service = Robolectric.buildService(OverlayService.class, start).create().startCommand(0, 1).get();
        assertEquals(610, shadowOf(service).getLastForegroundNotificationId());
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        View overlay = windows.get(windows.size() - 1);

        shadowOf(app).clearNextStartedActivities();
        for (int tap = 0; tap < 4; tap++) {
            overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent sheet = shadowOf(app).getNextStartedActivity();
        assertNotNull(sheet);
        assertEquals(OverlayActivity.class.getName(), sheet.getComponent().getClassName());

        OverlayActivity activity = Robolectric.buildActivity(OverlayActivity.class, sheet).setup().get();
        Launcher.enterSecurityCode(activity.getSupportFragmentManager(), "000000");
        assertEquals(app.getString(R.string.toast_invalid_security_code), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
