package app.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;

import app.data.LocationFix;
import app.data.PositionQuality;
import app.database.DatabaseFactory;
import app.database.ReportStore;
import app.database.StatusStore;
import app.model.LocationProvider;
import app.model.ServiceLocator;
import app.model.SwitchState;
import app.model.DeviceUtils;
import logging.FileLogger;
import settings.AgentSettings;

import com.welririo.client.engine.scheduledjobs.LocationReportJob;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared tracking logic; subclasses only supply the NMEA listener toggle. Updates arrive as
 * broadcasts to this package carrying the provider type code under "type".
 */
abstract class BaseLocationManager implements LocationTracker {

    protected final Context context;
    protected final LocationManager locationManager;
    
    public BaseLocationManager(Context aContext) {
        locationManager = (LocationManager) aContext.getSystemService(Context.LOCATION_SERVICE);
        context = aContext;
    }

    /**
     * Toggle NMEA updates.
     *
     * @param aEnabled true to enable, false to disable updates
     */
    protected abstract void toggleNmeaListener(boolean aEnabled);

    /**
     * Create a broadcast intent for the specified provider and action.
     * 
     * @param aProvider the location provider
     * @param aAction the intent action
     * @return the Intent instance
     */
    private Intent createTrackingIntent(LocationProvider aProvider, String aAction) {
        // Extras are ignored when PendingIntents are matched, so disableTracking can omit "type"
        // but must keep the same action and package.
        return new Intent(aAction).putExtra("type", aProvider.getTypeCode()).setPackage(context.getPackageName());
    }

    /**
     * Checks whether the location permissions have been granted that would permit tracking with the
     * specified location source provider. If the provider is set to {@link LocationProvider#GPS GPS}
     * the permission {@code ACCESS_FINE_LOCATION} must be granted. Otherwise location permissions are
     * granted with access coarse location permission, while fine location is optional.
     *
     * @param aProvider The desired location provider to check for a permission grant
     * @return true if the required {@code LOCATION} permission has been granted for the specified
     *  location provider, or false otherwise
     */
    private boolean isTrackingPermitted(LocationProvider aProvider) {
        // GPS needs fine location; every other provider needs only coarse, so fine alone does not
        // permit network or passive.
        boolean result = (aProvider == LocationProvider.GPS && DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION))
                || (aProvider != LocationProvider.GPS && DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION));
        FileLogger.debug("BaseLocationManager", "locationTrackingAllowed(), aProvider=" + aProvider + ", result=" + result);
        return result;
    }
    
    /**
     * Check whether tracking is switched on in the settings for a provider.
     *
     * @param aProvider the provider
     * @return <code>true</code> if tracking is enabled for the provider, <code>false</code> otherwise
     */
    private boolean isTrackingEnabled(LocationProvider aProvider) {
        // Any state other than ENABLED, including an unknown one, counts as switched off.
        boolean result = (ServiceLocator.getAgentSettings().getLocationTrackingState(aProvider) == SwitchState.ENABLED);
        FileLogger.debug("BaseLocationManager", "locationTrackingEnabled(), aProvider=" + aProvider + ", result=" + result);
        return result;
    }

    /**
     * Request single update from the specified location source provider.
     *
     * @param aProvider The location source provider to request the location update from
     * @return true if it was possible to request a position, false otherwise
     */
    private boolean requestSingleUpdateFor(LocationProvider aProvider) {
        boolean result = false;
        
        try {
            if (isTrackingEnabled(aProvider) && isTrackingPermitted(aProvider)) {
                Intent broadcastIntent = createTrackingIntent(aProvider, "com.welririo.client.systemservices.location.TRACK_LOCATION_SINGLE");
                // All providers share request code 2002 for single updates; disableTracking
                // cancels with this same code.
                PendingIntent pi = PendingIntent.getBroadcast(context, 2002, broadcastIntent,
                        PendingIntent.FLAG_MUTABLE);
                // Throws IllegalArgumentException for a provider the device lacks; caught below so
                // the caller can try the next provider.
                locationManager.requestSingleUpdate(aProvider.getProviderName(), pi);
                result = true;
            }
        } catch (IllegalArgumentException iae) {
            FileLogger.error("BaseLocationManager", "Unsupported location provider, " + iae.getMessage());
        }
        
        FileLogger.debug("BaseLocationManager", "requestSingleUpdate(), aProvider=" + aProvider + ", requested=" + result);
        return result;
    }
    
    /**
     * Restart the location manager for a provider if location tracking is enabled.
     *
     * @param aProvider location provider for which tracking is to be restarted
     */
    private void restartProviderTracking(LocationProvider aProvider) {
        FileLogger.debug("BaseLocationManager", "restartLocationTracking(), aProvider=" + aProvider);
        
        if (isTrackingEnabled(aProvider) && isTrackingPermitted(aProvider)) {
            FileLogger.debug("BaseLocationManager", "restartLocationTracking(), restarting tracking for provider " + aProvider);
            AgentSettings settings = ServiceLocator.getAgentSettings();
            
            // Only GPS produces NMEA, so the listener is refreshed for it alone.
            if (aProvider == LocationProvider.GPS) {
                toggleNmeaListener(settings.isCollectSatelliteData());
            }
            
            // Per-provider code, e.g. type code 1 gives 2004; disableTracking rebuilds it the same
            // way to cancel.
            int requestCode = 2003 + aProvider.getTypeCode();
            Intent broadcastIntent = createTrackingIntent(aProvider, "com.welririo.client.systemservices.location.TRACK_LOCATION");
            PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, broadcastIntent, PendingIntent.FLAG_MUTABLE);
            // Uses the stored interval and distance, so a restart keeps what enableTracking saved.
            locationManager.requestLocationUpdates(
                aProvider.getProviderName(),
                settings.getLocationTrackingMinTime(aProvider),
                settings.getLocationTrackingMinDistance(aProvider),
                pi
            );
            
            // Store the last known location right away.
            Location location = locationManager.getLastKnownLocation(aProvider.getProviderName());
            if (location != null && saveLocation(location, aProvider)) {
                LocationReportJob.scheduleReport();
            }
        }
    }
    
    /**
     * Start location tracking for all providers.
     */
    @Override
    public void restartTracking() {
        // Master switch: when off, no provider restarts even if its own switch is enabled.
        if (ServiceLocator.getAgentSettings().isLocationTrackingEnabled()) {
            FileLogger.debug("BaseLocationManager", "restartLocationTracking(), location tracking is enabled -> restarting providers");
            // Each provider is tried independently; a disabled or unpermitted one does not stop
            // the others.
            restartProviderTracking(LocationProvider.GPS);
            restartProviderTracking(LocationProvider.NETWORK);
            restartProviderTracking(LocationProvider.PASSIVE);
        } else {
            FileLogger.debug("BaseLocationManager", "restartLocationTracking(), location tracking is disabled -> ignoring");
        }
    }
    
    /**
     * Register a location changed broadcast receiver.
     *
     * @param aProvider the location provider to use
     * @param aMinTime minimum time between updates in milliseconds
     * @param aMinDistance minimum distance between updates in meters
     * @return boolean indicating whether location tracking is now enabled successfully
     */
    @Override
    public boolean enableTracking(LocationProvider aProvider, long aMinTime, float aMinDistance) {
        FileLogger.debug("BaseLocationManager", "enableLocationTracking(), aProvider=" + aProvider + ", aMinTime=" + aMinTime + ", aMinDistance=" + aMinDistance);
        boolean result = false;
        
        try {
            // Unlike a restart, the per-provider switch is not checked here; permission alone
            // gates enabling, and the switch is then set.
            if (isTrackingPermitted(aProvider)) {
                FileLogger.debug("BaseLocationManager", "enableLocationTracking(), location tracking allowed -> enabling tracking");
                AgentSettings settings = ServiceLocator.getAgentSettings();
                
                if (aProvider == LocationProvider.GPS) {
                    toggleNmeaListener(settings.isCollectSatelliteData());
                }
                
                // Saved before registering so restartTracking reuses them; if registration then
                // throws, they stay saved and false is returned.
                settings.edit()
                        .setLocationTrackingState(aProvider, SwitchState.ENABLED)
                        .setLocationTrackingMinTime(aProvider, aMinTime)
                        .setLocationTrackingMinDistance(aProvider, aMinDistance)
                        .commit();
                
                int requestCode = 2003 + aProvider.getTypeCode();
                Intent broadcastIntent = createTrackingIntent(aProvider, "com.welririo.client.systemservices.location.TRACK_LOCATION");
                PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, broadcastIntent, PendingIntent.FLAG_MUTABLE);
                locationManager.requestLocationUpdates(aProvider.getProviderName(), aMinTime, aMinDistance, pi);
                
                // Store the last known location right away.
                Location location = locationManager.getLastKnownLocation(aProvider.getProviderName());
                if (location == null) {
                    FileLogger.debug("BaseLocationManager", "enableLocationTracking(), could not get last known location");
                } else {
                    if (saveLocation(location, aProvider)) {
                        LocationReportJob.scheduleReport();
                    }
                }
                
                result = true;
            } else {
                FileLogger.debug("BaseLocationManager", "enableLocationTracking(), location permissions not granted -> failing");
            }
        } catch (IllegalArgumentException iae) {
            FileLogger.error("BaseLocationManager", "Unsupported location provider, " + iae.getMessage());
        }
        
        return result;
    }

    /**
     * Requests a single location update from the first provider that allows it, trying GPS,
     * network and passive in that order.
     *
     * @return boolean indicating whether or not the position fix was requested successfully
     */
    @Override
    public void checkBattery() {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        boolean charging = batteryManager != null && batteryManager.isCharging();
        FileLogger.debug("BaseLocationManager", "checkBattery(), charging=" + charging);
        if (!charging) {
            requestSingleUpdate();
        }
    }

    @Override
    public boolean requestSingleUpdate() {
        FileLogger.debug("BaseLocationManager", "requestSingleUpdate()");
        boolean result = false;
        
        if (ServiceLocator.getAgentSettings().isLocationTrackingEnabled()) {
            // Short-circuit: stops at the first provider that accepts, so at most one single
            // request is made per call.
            if (   requestSingleUpdateFor(LocationProvider.GPS)
                || requestSingleUpdateFor(LocationProvider.NETWORK)
                || requestSingleUpdateFor(LocationProvider.PASSIVE)) {
                result = true;
            }
            
            if (!result) {
                FileLogger.debug("BaseLocationManager", "enableLocationTracking(), location permissions not granted -> skipping");
            }
        } else {
            FileLogger.debug("BaseLocationManager", "enableLocationTracking(), location tracking disabled -> skipping");
        }
        
        return result;
    }

    /**
     * Check if the global location services setting is enabled.
     *
     * @return {@link SwitchState#ENABLED} if location services are enabled, {@link SwitchState#DISABLED}
     *  if they are disabled, {@link SwitchState#UNKNOWN} if the setting could not be read
     */
    @Override
    public SwitchState getServiceState() {
        FileLogger.debug("BaseLocationManager", "getLocationServiceState()");
        SwitchState result = SwitchState.UNKNOWN;
        
        try {
            // Any non-zero LOCATION_MODE counts as on; a missing setting throws and leaves
            // UNKNOWN.
            result = (android.provider.Settings.Secure.getInt(context.getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE) != 0) ? SwitchState.ENABLED : SwitchState.DISABLED;
        } catch (Exception e) {
            FileLogger.errorWithThrowable("BaseLocationManager", e, "Failed to get location service status");
        }

        return result;
    }

    /**
     * De-register the location changes receiver.
     *
     * @param aProvider the provider
     */
    @Override
    public void disableTracking(LocationProvider aProvider) {
        FileLogger.debug("BaseLocationManager", "disableLocationTracking(), aProvider=" + aProvider);
        AgentSettings.SettingsEditor editor = ServiceLocator.getAgentSettings().edit();
        
        // NMEA is switched off in settings too, so a later enable removes rather than adds the
        // listener.
        if (aProvider == LocationProvider.GPS) {
            editor.setCollectSatelliteData(false);
            toggleNmeaListener(false);
        }
        int requestCode = 2003 + aProvider.getTypeCode();
        // Applies the NMEA change in the same edit; disabling any provider also cancels the shared
        // single-update request at 2002.
        editor.setLocationTrackingState(aProvider, SwitchState.DISABLED).commit();
        
        // The intents must match the registered ones, including the package, to find their PendingIntents.
        locationManager.removeUpdates(PendingIntent.getBroadcast(
            context,
            2002,
            new Intent("com.welririo.client.systemservices.location.TRACK_LOCATION_SINGLE").setPackage(context.getPackageName()),
            PendingIntent.FLAG_MUTABLE
        ));
        // Cancels the continuous registration under the same per-provider code used to create it.
        locationManager.removeUpdates(PendingIntent.getBroadcast(
            context,
            requestCode,
            new Intent("com.welririo.client.systemservices.location.TRACK_LOCATION").setPackage(context.getPackageName()),
            PendingIntent.FLAG_MUTABLE
        ));
    }

    /**
     * Check if a provider is enabled on the system.
     *
     * @param aProvider the provider
     * @return {@link SwitchState#ENABLED} if the provider is enabled, {@link SwitchState#DISABLED} otherwise
     */
    @Override
    public SwitchState getProviderState(LocationProvider aProvider) {
        FileLogger.debug("BaseLocationManager", "getLocationProviderState(), aProvider=" + aProvider);
        // Reflects the system provider setting only, independent of this app's own switch.
        return (locationManager.isProviderEnabled(aProvider.getProviderName()) ? SwitchState.ENABLED : SwitchState.DISABLED);
    }

    /**
     * Persist the location of the device if the record date does not exist.
     *
     * @param aLocation location that should be persisted if there is no existing data record for a specific date
     * @param aProvider location source of which this location was acquired from
     * @return <code>true</code> if the location was saved or other fixes exist close to its time, <code>false</code> otherwise
     */
    @Override
    public boolean saveLocation(Location aLocation, LocationProvider aProvider) {
        FileLogger.debug("BaseLocationManager", "saveLocation(), aProvider=" + aProvider + ", aLocation.getTime()=" + aLocation.getTime());
        ReportStore rs = DatabaseFactory.createLocationDatabase(context);
        long fixTime = aLocation.getTime();
        
        // Checks if a location already exists for a certain location provider close enough in
        // time for the new one, if so only overwrite the existing one if it has a better provider.
        List<LocationFix> fixes = rs.loadBetween(fixTime - 1 * 60 * 1000, fixTime + 1 * 60 * 1000);
        // The window is one minute either side, e.g. a fix at 120000 ms checks 60000 to 180000.
        List<Long> idsToDelete = new ArrayList<>();
        boolean saveNew = true;
        
        for (LocationFix fix : fixes) {
            // Same provider: older fixes in the window are replaced; an equal or newer one keeps
            // the new fix out.
            if (fix.getProvider() == aProvider) {
                // With the same provider we only save the latest.
                if (fix.getFixTime() < fixTime) {
                    idsToDelete.add(fix.getId());
                } else {
                    // Breaking here leaves collected ids undeleted, since nothing is saved.
                    saveNew = false;
                    break;
                }
            } else {
                // Save new only if we have the best provider available.
                if (fix.getProvider().getTypeCode() > aProvider.getTypeCode()) {
                    idsToDelete.add(fix.getId());
                } else {
                    saveNew = false;
                    break;
                }
            }
        }
        
        if (saveNew) {
            LocationFix fix = new LocationFix();
            fix.setFixTime(fixTime);
            fix.setLatitude(aLocation.getLatitude());
            fix.setLongitude(aLocation.getLongitude());
            fix.setProvider(aProvider);
            // The new fix is written before old ones are deleted, so the window never ends up
            // empty.
            rs.saveReport(fix);
            
            for (Long id : idsToDelete) {
                rs.deleteById(id);
            }
        }
        
        rs.close();
        
        return saveNew || !fixes.isEmpty();
    }
    
    /**
     * Store an NMEA message from a GPS source.
     *
     * @param aTimestamp nmea message time stamp
     * @param aMessage nmea message string
     */
    protected void storeNmea(long aTimestamp, String aMessage) {
        // Messages that do not parse give null and are dropped without storing.
        PositionQuality gpsStatus = DeviceUtils.parseNmeaMessage(aTimestamp, aMessage);

        if (gpsStatus != null) {
            FileLogger.verbose("BaseLocationManager", "storeNmea(), HDOP=" + gpsStatus.getHdop() +
                    ", VDOP=" + gpsStatus.getVdop() +
                    ", timestamp=" + aTimestamp +
                    ", satellites=" + gpsStatus.getSatelliteCount());
            // The database is opened for each stored message and closed right after.
            StatusStore qs = DatabaseFactory.createNmeaDatabase(context);
            qs.saveStatus(gpsStatus);
            qs.close();
        }
    }
}
