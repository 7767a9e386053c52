/*
 * Lists location sources, each fixed to a distinct string code from "0" to "7". getCode gives the
 * constant-to-code direction, and no method here resolves a code back to a constant.
 */
package app.model;

import java.util.HashMap;
import java.util.Map;

public enum LocationSource {
    UNKNOWN("0"),
    GPS_LOCATION_PROVIDER("1"),
    LOCATION_SERVICE("2"),
    NFC("3"),
    BLUETOOTH("4"),
    WIFI_HOTSPOT("5"),
    NETWORK_LOCATION_PROVIDER("6"),
    PASSIVE_LOCATION_PROVIDER("7");

    private static final Map<String, LocationSource> codeMap = new HashMap<>();

    static {
        for (LocationSource m : LocationSource.values()) {
            LocationSource.codeMap.put(m.code, m);
        }
    }

    private final String code;

    LocationSource(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }
}
