/*
 * Uploads stored location fixes to the server in one report and, once the send returns a response,
 * prunes what was sent. Fixes come from the location database, and GPS fixes are enriched with
 * satellite quality data looked up in the NMEA database by fix time. The newest timestamp seen per
 * provider sets both the deletion cut-offs and the last-reported times saved in agent settings. A
 * single instance is created lazily and reused.
 */
package app.deployment;

import app.data.LocationFix;
import app.data.PositionQuality;
import app.database.DatabaseFactory;
import app.model.ClientStatus;
import app.model.DeviceUtils;
import app.model.LocationProvider;
import app.model.ServiceLocator;
import app.model.TaskPriority;
import device.management.LocationReport;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import logging.FileLogger;

public class LocationTask extends BaseTask {

    private LocationTask() {
        super(TaskPriority.DEFAULT);
    }

    /**
     * Created on the first call and returned unchanged afterwards; the constructor fixes DEFAULT
     * priority.
     */
    public static LocationTask getInstance() {
        if (instance == null) {
            instance = new LocationTask();
        }
        return instance;
    }

    @Override
    protected void doExecute() {
        FileLogger.debug("LocationTask", "doExecute()");

        // Get saved locations from database
        var locationDatabase = DatabaseFactory.createLocationDatabase(getContext());
        List<LocationFix> locations = locationDatabase.loadAll();

        // With no stored fixes nothing is sent, the sync status is not changed, and only the
        // location database is closed.
        if (!locations.isEmpty()) {
            // Map from last locations sent for each provider
            Map<LocationProvider, Long> lastReportedLocationTimes = new HashMap<>();
            // Set status
            ServiceLocator.getAgentSettings().edit()
                    .setSyncStatus(ClientStatus.SENDING_LOCATION)
                    .commit();
            // Create location message
            LocationReport locationMessage = new LocationReport();
            locationMessage.setIdentifier(DeviceUtils.getDeviceIdentifier(getContext()));

            var statusDatabase = DatabaseFactory.createNmeaDatabase(getContext());

            // Go through locations in list and add them to message
            for (LocationFix location : locations) {
                long locationTimestamp = location.getFixTime();
                LocationProvider provider = location.getProvider();

                // Keeps the maximum fix time per provider: for GPS fixes at 100 and 300 and a
                // network fix at 200, the map ends as GPS 300, network 200.
                if (!lastReportedLocationTimes.containsKey(provider) || lastReportedLocationTimes.get(provider) < locationTimestamp) {
                    lastReportedLocationTimes.put(provider, locationTimestamp);
                }

                // The fix time is divided by 1000 for the report, while the raw value is kept for
                // NMEA matching and pruning.
                LocationReport.LocationFix locationFix = locationMessage.newLocation(
                        location.getLatitude(), location.getLongitude(), location.getFixTime() / 1000,
                        location.getProvider());

                if (location.getProvider() == LocationProvider.GPS) {
                    FileLogger.verbose("LocationTask", "doExecute(), searching for satellite data from database with timestamp " + location.getFixTime());

                    // Search for NMEA data with matching timestamp
                    PositionQuality nmeaData = statusDatabase.loadById(location.getFixTime());
                    if (nmeaData == null) {
                        FileLogger.verbose("LocationTask", "doExecute(), no NMEA data found");
                    } else if (nmeaData.getNmeaTimestamp() > location.getFixTime() - 5000) {
                        FileLogger.verbose("LocationTask", "doExecute(), "
                                + "latest NMEA timestamp " + nmeaData.getNmeaTimestamp() + " -> adding to location data");
                        // All good, matching message found
                        locationFix.setNmeaTimestamp(nmeaData.getNmeaTimestamp() / 1000);
                        locationFix.setHdop(nmeaData.getHdop());
                        locationFix.setVdop(nmeaData.getVdop());
                        locationFix.setSatelliteCount(nmeaData.getSatelliteCount());
                    } else {
                        FileLogger.verbose("LocationTask", "doExecute(), "
                                + "latest NMEA timestamp " + nmeaData.getNmeaTimestamp() + " -> unusable");
                    }
                }
            }

            // Send message
            var response = ServiceLocator.getMessageSender().sendLocation(locationMessage);

            // A null response leaves both databases and the reported times untouched, so the fixes
            // remain stored for a later run.
            if (response != null) {
                // Prunes location fixes up to the newest time across all providers (300 in the
                // example above). The map cannot be empty here because at least one fix was
                // processed.
                locationDatabase.deleteUpTo(Collections.max(lastReportedLocationTimes.values()));
                // NMEA data is pruned only up to the newest GPS fix, and only when the batch held
                // a GPS fix.
                if (lastReportedLocationTimes.containsKey(LocationProvider.GPS)) {
                    statusDatabase.deleteUpTo(lastReportedLocationTimes.get(LocationProvider.GPS));
                }
                // Set reported status
                for (Map.Entry<LocationProvider, Long> entry : lastReportedLocationTimes.entrySet()) {
                    ServiceLocator.getAgentSettings().edit()
                            .setLastLocationReportedTime(entry.getKey(), entry.getValue())
                            .commit();
                }
            }
            statusDatabase.close();
        }
        locationDatabase.close();
    }

    private static LocationTask instance;
}
