package app.model;

import android.provider.Settings;

/**
 * Location mode a restrictions policy sets; the mode value is Settings.Secure.LOCATION_MODE_*.
 */
public enum LocationMode {
    NOT_SET("0", -1),
    OFF("1", Settings.Secure.LOCATION_MODE_OFF),
    SENSORS_ONLY("2", Settings.Secure.LOCATION_MODE_SENSORS_ONLY),
    BATTERY_SAVING("3", Settings.Secure.LOCATION_MODE_BATTERY_SAVING),
    HIGH_ACCURACY("4", Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);

    private final String code;
    private final int modeValue;

    LocationMode(String code, int modeValue) {
        this.code = code;
        this.modeValue = modeValue;
    }

    /**
     * Null or unmatched values return NOT_SET.
     */
    public static LocationMode fromValue(String value) {
        for (LocationMode m : LocationMode.values()) {
            if (m.code.equals(value)) {
                return m;
            }
        }
        return LocationMode.NOT_SET;
    }

    public int getModeValue() {
        return this.modeValue;
    }

    /**
     * Every set mode other than OFF has location turned on.
     */
    public boolean isLocationEnabled() {
        return this != NOT_SET && this != OFF;
    }
}
