/*
 * Lists device restriction types by string code from "1" to "46" with UNKNOWN at "0", and converts
 * between codes and constants. The static block indexes each constant by code once, when the class
 * loads.
 */
package app.model;

import java.util.HashMap;
import java.util.Map;

public enum RestrictionType {
    UNKNOWN("0"),
    NATIVE_BROWSER("1"),
    PLAY_STORE("2"),
    YOUTUBE("3"),
    BACKGROUND_DATA("4"),
    CELLULAR_DATA("5"),
    BACKUP("6"),
    TETHERING("7"),
    ROAMING_DATA("8"),
    BLUETOOTH_DISCOVERY("9"),
    BLUETOOTH("10"),
    ANDROID_BEAM("11"),
    USB_HOST_STORAGE("12"),
    WIFI("13"),
    USB_DEBUGGING("15"),
    OPEN_WIFI_AP_CONNECTIONS("16"),
    WIFI_STATE_CHANGE("17"),
    AUDIO_RECORD("18"),
    SD_CARD_WRITE("19"),
    CLIPBOARD("20"),
    MICROPHONE("21"),
    SCREEN_CAPTURE("22"),
    SD_CARD("23"),
    CAMERA("24"),
    VOICE_DIALER("25"),
    INCOMING_MMS("26"),
    INCOMING_SMS("27"),
    OUTGOING_MMS("28"),
    OUTGOING_SMS("29"),
    VOICE_CALLS("30"),
    ROAMING_VOICE_CALLS("31"),
    APPLICATION_UNINSTALL("32"),
    ADMIN_REMOVAL("33"),
    FACTORY_RESET("34"),
    GOOGLE_CRASH_REPORT("35"),
    OTA_UPGRADE("36"),
    POWER_OFF("37"),
    SAFE_MODE("38"),
    SETTING_CHANGES("39"),
    STOP_SYSTEM_APP("40"),
    NON_MARKET_APPS("41"),
    GPS_STATE("42"),
    FIRMWARE_FLASHING("44"),
    DENY_FORCE_STOP("45"),
    DENY_ADMIN_REMOVAL_APPLICATIONS("46");

    private static final Map byCode = new HashMap();
    private final String code;

    private RestrictionType(String code) {
        this.code = code;
    }

    /**
     * Codes "14" and "43" are unassigned, so they return UNKNOWN just like null, "47" or a padded
     * form like "05"; lookup is by exact string.
     */
    public static RestrictionType fromCode(String code) {
        return byCode.containsKey(code) ? (RestrictionType)byCode.get(code) : UNKNOWN;
    }

    /**
     * Gives the string that fromCode accepts, so fromCode(t.getCode()) returns t for every
     * constant; codes are distinct, so no table entry is overwritten.
     */
    public String getCode() {
        return this.code;
    }

    static {
        RestrictionType[] types;
        int count = (types = values()).length;

        for(int index = 0; index < count; ++index) {
            RestrictionType type = types[index];
            byCode.put(type.code, type);
        }

    }
}
