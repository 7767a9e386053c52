/*
 * Reads a location tracking policy: provider, minimum time and distance between updates, and flags
 * for satellite data and user notification. validate checks the provider first, then that time and
 * distance are present and not negative.
 */
package app.policy;

import app.message.MessageNode;
import app.message.MissingItemException;
import app.model.LocationProvider;
import app.model.MessageType;

public class LocationTrackingPolicy extends PolicyData {
    LocationTrackingPolicy(MessageNode data) {
        super(data);
    }

    public Float getMinDistance() {
        return data.getFloat("MinDistance");
    }

    public Long getMinTime() {
        return data.getLong("MinTime");
    }

    public LocationProvider getLocationProvider() {
        // Integer.parseInt throws NumberFormatException for a missing or non-numeric value, so
        // such input fails here instead of mapping to UNKNOWN.
        return LocationProvider.fromValue(Integer.parseInt(data.getSubValue("LocationProvider")));
    }

    public boolean isCollectingSatelliteData() {
        return data.getBoolean("CollectSatelliteData");
    }

    public boolean isEndUserNotificationEnabled() {
        return data.getBoolean("EndUserNotification");
    }


    @Override
    public void validate() throws MissingItemException {
        if (getLocationProvider() == LocationProvider.UNKNOWN) {
            throw new MissingItemException("LocationProvider", MessageType.POLICY_DEPLOYMENT);
        }

        // Zero is accepted; only absence or a negative fails, so MinTime -1 throws and 0 passes.
        if (getMinTime() == null || getMinTime() < 0) {
            throw new MissingItemException("MinTime", MessageType.POLICY_DEPLOYMENT);
        }

        if (getMinDistance() == null || getMinDistance() < 0) {
            throw new MissingItemException("MinDistance", MessageType.POLICY_DEPLOYMENT);
        }
    }
}
