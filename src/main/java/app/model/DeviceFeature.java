package app.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Hardware features reported in the inventory.
 */
public enum DeviceFeature {
    BLUETOOTH("0"),
    WIFI("1"),
    WIFI_DIRECT("2"),
    TOUCHSCREEN("3"),
    MULTITOUCH("4"),
    HARDWARE_KEYBOARD("5"),
    CAMERA("6"),
    TELEPHONY("7"),
    GPS("8"),
    NFC("9");

    private static final Map<String, DeviceFeature> codeMap = new HashMap<>();

    static {
        for (DeviceFeature e : DeviceFeature.values()) {
            DeviceFeature.codeMap.put(e.code, e);
        }
    }

    private final String code;

    DeviceFeature(String code) {
        this.code = code;
    }

    /**
     * Null or unmatched codes return BLUETOOTH.
     */
    public static DeviceFeature fromCode(String code) {
        return DeviceFeature.codeMap.containsKey(code) ? DeviceFeature.codeMap.get(code) : DeviceFeature.BLUETOOTH;
    }

    public String getCode() {
        return this.code;
    }
}
