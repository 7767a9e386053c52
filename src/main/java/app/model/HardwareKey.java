package app.model;

import android.view.KeyEvent;

/**
 * Hardware keys a kiosk policy can disable; the code is the Android key code.
 */
public enum HardwareKey {
    UNKNOWN("0", KeyEvent.KEYCODE_UNKNOWN),
    HOME("1", KeyEvent.KEYCODE_HOME),
    BACK("2", KeyEvent.KEYCODE_BACK),
    MENU("3", KeyEvent.KEYCODE_MENU),
    APP_SWITCH("4", KeyEvent.KEYCODE_APP_SWITCH),
    VOLUME_UP("5", KeyEvent.KEYCODE_VOLUME_UP),
    VOLUME_DOWN("6", KeyEvent.KEYCODE_VOLUME_DOWN),
    POWER("7", KeyEvent.KEYCODE_POWER),
    CAMERA("8", KeyEvent.KEYCODE_CAMERA),
    SEARCH("9", KeyEvent.KEYCODE_SEARCH);

    private final String value;
    private final int keyCode;

    HardwareKey(String value, int keyCode) {
        this.value = value;
        this.keyCode = keyCode;
    }

    /**
     * Null or unmatched policy values return UNKNOWN.
     */
    public static HardwareKey fromCode(String value) {
        for (HardwareKey k : HardwareKey.values()) {
            if (k.value.equals(value)) {
                return k;
            }
        }
        return HardwareKey.UNKNOWN;
    }

    public Integer getCode() {
        return this.keyCode;
    }
}
