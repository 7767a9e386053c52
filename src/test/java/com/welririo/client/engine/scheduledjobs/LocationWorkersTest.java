package com.welririo.client.engine.scheduledjobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;

import androidx.work.ListenableWorker;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import app.data.LocationFix;
import app.data.PositionQuality;
import app.database.DatabaseFactory;
import app.database.ReportStore;
import app.database.StatusStore;
import app.model.LocationProvider;
import app.model.ServiceLocator;
import testing.LoopbackServer;
import testing.TestDevice;
import testing.Work;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LocationWorkersTest {

    @Test
    public void locationReportJobSendsTheStoredFixesAndDropsThem() throws Exception {
        Application app = TestDevice.start();
        Work.start(app);
        LoopbackServer server = LoopbackServer.start(app).withRegisteredClient();
        Location fix = new Location("network");
        fix.setLatitude(60.17);
        fix.setLongitude(24.94);
        fix.setTime(System.currentTimeMillis() - 60_000L);
        assertTrue(ServiceLocator.getLocationTracker().saveLocation(fix, LocationProvider.NETWORK));

        LocationReportJob.scheduleReport();
        try {
            assertEquals(ListenableWorker.Result.success(), Work.run(app, "LocationReportJob"));
        } finally {
            server.close(); // waits for the task queue to finish the report
        }

        assertEquals(1, server.requests.size());
        assertEquals("LOCATION", server.requests.get(0).type());
        String report = server.requests.get(0).text();
        assertTrue(report, report.contains("<Latitude>60.17</Latitude>") && report.contains("<Longitude>24.94</Longitude>")
                && report.contains("<Provider>" + LocationProvider.NETWORK.getCode() + "</Provider>"));
        ReportStore fixes = DatabaseFactory.createLocationDatabase(app);
        assertTrue(fixes.loadAll().isEmpty());
        fixes.close();
    }

    @Test
    public void nmeaCleanUpJobKeepsOnlySamplesThatAStoredGpsFixStillNeeds() throws Exception {
        Application app = TestDevice.start();
        Work.start(app);
        long fixTime = System.currentTimeMillis() - 60_000L;
        ReportStore fixes = DatabaseFactory.createLocationDatabase(app);
        LocationFix gps = new LocationFix();
        gps.setProvider(LocationProvider.GPS);
        gps.setLatitude(60.17);
        gps.setLongitude(24.94);
        gps.setFixTime(fixTime);
        fixes.saveReport(gps);
        fixes.close();
        StatusStore samples = DatabaseFactory.createNmeaDatabase(app);
        for (long time : new long[]{fixTime - 2, fixTime - 600_000L, fixTime + 30_000L}) {
            PositionQuality sample = new PositionQuality();
            sample.setNmeaTimestamp(time);
            sample.setSatelliteCount(7);
            samples.saveStatus(sample);
        }

        NMEACleanUpJob.schedule();
        assertEquals(ListenableWorker.Result.success(), Work.run(app, "NMEACleanUpJob"));

        // The sample just before the GPS fix stays; older and unmatched ones up to the run are gone.
        Set<Object> left = new HashSet<>(samples.getTimestamps().values());
        samples.close();
        assertEquals(Set.of(fixTime - 2), left);
    }
}
