package app.location;

import android.location.Location;

import app.model.LocationProvider;
import app.model.SwitchState;

/**
 * Interface for interaction with the location manager.
 *
 */
public interface LocationTracker {

    /**
     * Start location tracking for all providers.
     */
    void restartTracking();

    /**
     * Register a location changed broadcast receiver.
     *
     * @param aProvider the location provider to use
     * @param aMinTime minimum time between updates in milliseconds
     * @param aMinDistance minimum distance between updates in meters
     * @return boolean indicating whether location tracking is now enabled successfully
     */
    boolean enableTracking(LocationProvider aProvider, long aMinTime, float aMinDistance);

    /**
     * Requests a single location update from the first provider that allows it, trying GPS,
     * network and passive in that order.
     *
     * @return boolean indicating whether or not the position fix was requested successfully
     */
    boolean requestSingleUpdate();

    /**
     * Check if the global location services setting is enabled.
     *
     * @return {@link SwitchState#ENABLED} if location services are enabled, {@link SwitchState#DISABLED} if disabled,
     *  {@link SwitchState#UNKNOWN} if the setting could not be read
     * 
     * @see android.provider.Settings.Secure#LOCATION_MODE
     */
    SwitchState getServiceState();

    /**
     * De-register the location changes receiver.
     *
     * @param aProvider the provider
     */
    void disableTracking(LocationProvider aProvider);

    /**
     * Check if a provider is enabled on the device.
     *
     * @param aProvider the provider
     * 
     * @return {@link SwitchState#ENABLED} if the provider is enabled,
     *  {@link SwitchState#DISABLED} otherwise
     */
    SwitchState getProviderState(LocationProvider aProvider);

    /**
     * Persist the location of the device if the record date does not exist.
     *
     * @param aLocation location that should be persisted if there is no existing data record for a specific date
     * @param aProvider location source of which this location was acquired from
     * @return <code>true</code> if the location was saved or other fixes exist close to its time, <code>false</code> otherwise
     */
    boolean saveLocation(Location aLocation, LocationProvider aProvider);

    /**
     * Called when the battery runs low: while the device is not charging, a last position fix is
     * requested before the device may shut down.
     */
    void checkBattery();
                            }
