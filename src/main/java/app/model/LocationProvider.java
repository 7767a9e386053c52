package app.model;

import android.location.LocationManager;
import android.util.SparseArray;

/**
 * Location providers. One number serves as the server value, the database code and the intent
 * "type" extra; a lower number is a better provider.
 */
public enum LocationProvider {
    UNKNOWN(0, "unknown", null),
    GPS(1, "gps", LocationManager.GPS_PROVIDER),
    NETWORK(2, "network", LocationManager.NETWORK_PROVIDER),
    PASSIVE(3, "passive", LocationManager.PASSIVE_PROVIDER);

    private static final SparseArray<LocationProvider> valueMap = new SparseArray<>();

    static {
        for (LocationProvider p : LocationProvider.values()) {
            LocationProvider.valueMap.put(p.value, p);
        }
    }

    private final int value;
    private final String key;
    private final String providerName;

    LocationProvider(int value, String key, String providerName) {
        this.value = value;
        this.key = key;
        this.providerName = providerName;
    }

    /**
     * Unmatched values return UNKNOWN.
     */
    public static LocationProvider fromValue(int value) {
        return LocationProvider.valueMap.get(value, LocationProvider.UNKNOWN);
    }

    /**
     * Null or unmatched codes return UNKNOWN.
     */
    public static LocationProvider fromCode(Integer code) {
        return code == null ? LocationProvider.UNKNOWN : fromValue(code);
    }

    public int getValue() {
        return this.value;
    }

    public int getCode() {
        return this.value;
    }

    public int getTypeCode() {
        return this.value;
    }

    /**
     * Suffix of the per-provider settings keys.
     */
    public String getKey() {
        return this.key;
    }

    /**
     * The LocationManager provider name.
     */
    public String getProviderName() {
        return this.providerName;
    }
}
