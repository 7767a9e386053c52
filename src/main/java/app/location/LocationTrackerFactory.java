package app.location;

import android.content.Context;

/**
 * Factory class to instantiate the {@link LocationTracker} implementation.
 *
 */
public abstract class LocationTrackerFactory {

    /**
     * Create the {@link LocationTracker} instance.
     *
     * @param aContext the application context
     * @return the {@link LocationTracker} instance
     */
    public static LocationTracker create(Context aContext) {
        // Always returns a new LocationManagerNougat; all instances share one static NMEA
        // listener.
        return new LocationManagerNougat(aContext);
    }
}
