package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;

import com.welririo.client.engine.ARMDeviceAdminService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.data.LocationFix;
import app.database.DatabaseFactory;
import app.database.ReportStore;
import app.model.LocationProvider;
import app.model.ServiceLocator;
import app.model.SwitchState;
import testing.TestDevice;
import testing.Work;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LocationTrackerTest {

    private static final long NOON = 1_700_000_000_000L;

    private Application app;
    private LocationTracker tracker;

    @Before
    public void setUp() {
        app = TestDevice.start();
        tracker = ServiceLocator.getLocationTracker();
    }

    private static Location fix(String provider, long time, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setTime(time);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private List<LocationFix> stored() {
        ReportStore store = DatabaseFactory.createLocationDatabase(app);
        List<LocationFix> fixes = store.loadAll();
        store.close();
        return fixes;
    }

    @Test
    public void trackedFixIsSavedAndLoaded() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildService(ARMDeviceAdminService.class).create();
        assertTrue(tracker.enableTracking(LocationProvider.GPS, 60_000L, 25f));

        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix(LocationManager.GPS_PROVIDER, NOON, 52.52, 13.405));
        ShadowLooper.idleMainLooper();

        List<LocationFix> fixes = stored();
        assertEquals(1, fixes.size());
        assertEquals(LocationProvider.GPS, fixes.get(0).getProvider());
        assertEquals(NOON, (long) fixes.get(0).getFixTime());
        assertEquals(52.52, fixes.get(0).getLatitude(), 1e-9);
        assertEquals(13.405, fixes.get(0).getLongitude(), 1e-9);
        // and their report is scheduled
        Work.enqueued(app, "LocationReportJob");
    }

    @Test
    public void trackingPerProviderNeedsItsPermissionAndIsStoredInTheSettings() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertFalse(tracker.enableTracking(LocationProvider.GPS, 60_000L, 25f));
        assertTrue(tracker.enableTracking(LocationProvider.NETWORK, 120_000L, 50f));

        assertNotEquals(SwitchState.ENABLED, ServiceLocator.getAgentSettings().getLocationTrackingState(LocationProvider.GPS));
        assertEquals(SwitchState.ENABLED, ServiceLocator.getAgentSettings().getLocationTrackingState(LocationProvider.NETWORK));
        assertEquals(120_000L, ServiceLocator.getAgentSettings().getLocationTrackingMinTime(LocationProvider.NETWORK));
        assertEquals(1, shadowOf(app.getSystemService(LocationManager.class)).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());

        tracker.disableTracking(LocationProvider.NETWORK);
        assertEquals(SwitchState.DISABLED, ServiceLocator.getAgentSettings().getLocationTrackingState(LocationProvider.NETWORK));
        assertTrue(shadowOf(app.getSystemService(LocationManager.class)).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    private int passiveRequests() {
        return shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdatePendingIntents(LocationManager.PASSIVE_PROVIDER).size();
    }

    @Test
    public void singleFixIsRequestedOnlyWhileTracking() {
        assertFalse(tracker.requestSingleUpdate());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // tracking switched on by an earlier policy
        ServiceLocator.getAgentSettings().edit().setLocationTrackingState(LocationProvider.PASSIVE, SwitchState.ENABLED).commit();
        int before = passiveRequests();
        assertTrue(tracker.requestSingleUpdate());
        assertEquals(before + 1, passiveRequests());
    }

    @Test
    public void withinAMinuteOnlyTheLatestFixOfTheBestProviderIsKept() {
        assertTrue(tracker.saveLocation(fix("network", NOON, 1, 1), LocationProvider.NETWORK));
        // a newer fix of the same provider replaces it
        assertTrue(tracker.saveLocation(fix("network", NOON + 10_000, 2, 2), LocationProvider.NETWORK));
        // a worse provider is not kept next to it
        tracker.saveLocation(fix("passive", NOON + 20_000, 3, 3), LocationProvider.PASSIVE);
        assertEquals(1, stored().size());
        assertEquals(2.0, stored().get(0).getLatitude(), 1e-9);
        // a better provider replaces it
        tracker.saveLocation(fix("gps", NOON + 30_000, 4, 4), LocationProvider.GPS);
        // a fix more than a minute later is kept beside it
        tracker.saveLocation(fix("passive", NOON + 200_000, 5, 5), LocationProvider.PASSIVE);

        List<LocationFix> fixes = stored();
        assertEquals(2, fixes.size());
        assertEquals(LocationProvider.GPS, fixes.get(0).getProvider());
        assertEquals(LocationProvider.PASSIVE, fixes.get(1).getProvider());
    }

    @Test
    public void lowBatteryAsksForALastFixUnlessTheDeviceIsCharging() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ServiceLocator.getAgentSettings().edit().setLocationTrackingState(LocationProvider.PASSIVE, SwitchState.ENABLED).commit();
        Robolectric.buildService(ARMDeviceAdminService.class).create();
        int before = passiveRequests();

        shadowOf(app.getSystemService(BatteryManager.class)).setIsCharging(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        ShadowLooper.idleMainLooper();
        assertEquals(before, passiveRequests());

        shadowOf(app.getSystemService(BatteryManager.class)).setIsCharging(false);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        ShadowLooper.idleMainLooper();
        assertEquals(before + 1, passiveRequests());
    }
}
