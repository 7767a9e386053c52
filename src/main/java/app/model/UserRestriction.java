/*
 * Describes each user restriction with four values: a numeric string code for lookup through
 * fromCode, a restriction key string, a ManagementMode and an int read through getMinSdk. The
 * static block indexes the constants by code and by key at class load, and fromCode answers from
 * the code index, returning UNKNOWN on a miss. The getters only return what each constant was
 * declared with, and nothing here compares the mode or the number against the running device.
 */
package app.model;

import java.util.HashMap;
import java.util.Map;

public enum UserRestriction {
    /**
     * UNKNOWN is the fallback result of fromCode, and its own code "0" also resolves to it.
     */
    UNKNOWN("0", "", ManagementMode.UNKNOWN, 0x0000),
    APPS_CONTROL("101", "no_control_apps", ManagementMode.UNKNOWN, 0x0015),
    CONFIG_CREDENTIALS("102", "no_config_credentials", ManagementMode.UNKNOWN, 0x0012),
    CONFIG_VPN("103", "no_config_vpn", ManagementMode.UNKNOWN, 0x0015),
    CROSS_PROFILE_COPY_PASTE("104", "no_cross_profile_copy_paste", ManagementMode.UNKNOWN, 0x0015),
    DEBUGGING_FEATURES("105", "no_debugging_features", ManagementMode.UNKNOWN, 0x0015),
    INSTALL_UNKNOWN_SOURCES("107", "no_install_unknown_sources", ManagementMode.UNKNOWN, 0x0012),
    MODIFY_ACCOUNTS("108", "no_modify_accounts", ManagementMode.UNKNOWN, 0x0012),
    OUTGOING_BEAM("109", "no_outgoing_beam", ManagementMode.UNKNOWN, 0x0016),
    SHARE_LOCATION("110", "no_share_location", ManagementMode.UNKNOWN, 0x0012),
    UNINSTALL_APPS("111", "no_uninstall_apps", ManagementMode.UNKNOWN, 0x0012),
    VERIFY_APPS("112", "ensure_verify_apps", ManagementMode.UNKNOWN, 0x0015),
    /**
     * CAMERA and the other constants declared with an empty key return "" from getKey, and UNKNOWN
     * has that empty key too.
     */
    CAMERA("114", "", ManagementMode.UNKNOWN, 0x000e),
    SCREEN_CAPTURE("115", "", ManagementMode.UNKNOWN, 0x0015),
    AUDIO("116", "", ManagementMode.DEVICE_OWNER, 0x0015),
    PARENT_WEB_LINKS("117", "allow_parent_profile_app_linking", ManagementMode.PROFILE_OWNER,
            0x0017),
    USER_ICON_MODIFICATION("118", "no_set_user_icon", ManagementMode.UNKNOWN, 0x0018),
    WALLPAPER_MODIFICATION("119", "no_set_wallpaper", ManagementMode.UNKNOWN, 0x0018),
    ADD_USER("120", "no_add_user", ManagementMode.DEVICE_OWNER, 0x0015),
    ADJUST_VOLUME("121", "no_adjust_volume", ManagementMode.DEVICE_OWNER, 0x0015),
    CONFIG_BLUETOOTH("122", "no_config_bluetooth", ManagementMode.DEVICE_OWNER, 0x0012),
    CONFIG_CELL_BROADCAST("123", "no_config_cell_broadcasts", ManagementMode.DEVICE_OWNER,
            0x0015),
    CONFIG_MOBILE_NETWORKS("124", "no_config_mobile_networks", ManagementMode.DEVICE_OWNER,
            0x0015),
    CONFIG_TETHERING("125", "no_config_tethering", ManagementMode.DEVICE_OWNER, 0x0015),
    CONFIG_WIFI("126", "no_config_wifi", ManagementMode.DEVICE_OWNER, 0x0012),
    CREATE_WINDOWS("127", "no_create_windows", ManagementMode.DEVICE_OWNER, 0x0015),
    DATA_ROAMING("128", "no_data_roaming", ManagementMode.DEVICE_OWNER, 0x0018),
    FACTORY_RESET("129", "no_factory_reset", ManagementMode.DEVICE_OWNER, 0x0015),
    FUN("130", "no_fun", ManagementMode.DEVICE_OWNER, 0x0017),
    MOUNT_PHYSICAL_MEDIA("131", "no_physical_media", ManagementMode.DEVICE_OWNER, 0x0015),
    NETWORK_RESET("132", "no_network_reset", ManagementMode.DEVICE_OWNER, 0x0017),
    OUTGOING_CALLS("133", "no_outgoing_calls", ManagementMode.DEVICE_OWNER, 0x0015),
    REMOVE_USER("134", "no_remove_user", ManagementMode.DEVICE_OWNER, 0x0012),
    SAFE_BOOT("135", "no_safe_boot", ManagementMode.DEVICE_OWNER, 0x0017),
    SMS("136", "no_sms", ManagementMode.DEVICE_OWNER, 0x0015),
    UNMUTE_MICROPHONE("137", "no_unmute_microphone", ManagementMode.DEVICE_OWNER, 0x0015),
    USB_FILE_TRANSFER("138", "no_usb_file_transfer", ManagementMode.DEVICE_OWNER, 0x0012),
    BLUETOOTH_CONTACT_SHARING("139", "", ManagementMode.PROFILE_OWNER, 0x0017),
    CROSS_PROFILE_CONTACTS_SEARCH("140", "", ManagementMode.PROFILE_OWNER, 0x0018),
    ADD_MANAGED_PROFILE("141", "no_add_managed_profile", ManagementMode.DEVICE_OWNER, 0x001a),
    AUTOFILL("142", "no_autofill", ManagementMode.UNKNOWN, 0x001a),
    BLUETOOTH("143", "no_bluetooth", ManagementMode.DEVICE_OWNER, 0x001a),
    BLUETOOTH_SHARING("144", "no_bluetooth_sharing", ManagementMode.UNKNOWN, 0x001a),
    REMOVE_MANAGED_PROFILE("145", "no_remove_managed_profile", ManagementMode.DEVICE_OWNER,
            0x001a),
    AIRPLANE_MODE("146", "no_airplane_mode", ManagementMode.DEVICE_OWNER, 0x001c),
    AMBIENT_DISPLAY("147", "no_ambient_display", ManagementMode.DEVICE_OWNER, 0x001c),
    CONFIG_BRIGHTNESS("148", "no_config_brightness", ManagementMode.DEVICE_OWNER, 0x001c),
    CONFIG_DATE_TIME("149", "no_config_date_time", ManagementMode.DEVICE_OWNER, 0x001c),
    CONFIG_LOCALE("150", "no_config_locale", ManagementMode.UNKNOWN, 0x001c),
    CONFIG_LOCATION("151", "no_config_location", ManagementMode.UNKNOWN, 0x001c),
    CONFIG_SCREEN_TIMEOUT("152", "no_config_screen_timeout", ManagementMode.DEVICE_OWNER,
            0x001c),
    PRINTING("153", "no_printing", ManagementMode.UNKNOWN, 0x001c),
    SHARE_INTO_MANAGED_PROFILE("154", "no_sharing_into_profile", ManagementMode.PROFILE_OWNER,
            0x001c),
    SYSTEM_ERROR_DIALOGS("155", "no_system_error_dialogs", ManagementMode.UNKNOWN, 0x001c),
    UNIFIED_PASSWORD("156", "no_unified_password", ManagementMode.PROFILE_OWNER, 0x001c),
    USER_SWITCH("157", "no_user_switch", ManagementMode.DEVICE_OWNER, 0x001c),
    CROSS_PROFILE_CALLER_ID("158", "", ManagementMode.PROFILE_OWNER, 0x0015),
    BACKUP_SERVICE("159", "", ManagementMode.DEVICE_OWNER, 0x001a),
    PLAY_STORE_FOR_UNMANAGED_ACCOUNTS("160", "", ManagementMode.UNKNOWN, 0x0015),
    /**
     * Codes run from "101" to "161" with "106" and "113" absent, so fromCode of either of those
     * returns UNKNOWN.
     */
    ULTRA_WIDEBAND("161", "no_ultra_wideband_radio", ManagementMode.DEVICE_OWNER, 0x0022);

    /**
     * Both indexes are plain HashMaps that are written only in the static block.
     */
    private static final Map<String, UserRestriction> codeMap = new HashMap<>();
    private static final Map<String, UserRestriction> keyMap = new HashMap<>();

    static {
        // Every code is distinct, so codeMap ends up with one entry per constant.
        for (UserRestriction userRestriction : UserRestriction.values()) {
            UserRestriction.codeMap.put(userRestriction.code, userRestriction);
        }

        // Empty keys repeat across constants and each put replaces the previous entry, so keyMap
        // keeps only the last declared constant under a repeated key.
        for (UserRestriction userRestriction : UserRestriction.values()) {
            UserRestriction.keyMap.put(userRestriction.key, userRestriction);
        }
    }

    /**
     * Declared per constant and returned unchanged by getOwner. Many constants use
     * ManagementMode.UNKNOWN, and the only other modes that appear are DEVICE_OWNER and
     * PROFILE_OWNER.
     */
    private final ManagementMode owner;
    private final String key;
    private final String code;
    /**
     * Written in hex: 0x0015 is 21, 0x001a is 26, 0x001c is 28 and 0x0022 is 34, and the largest
     * value belongs to ULTRA_WIDEBAND.
     */
    private final int minSdk;

    /**
     * The parameter order is code, key, owner, then the number, which differs from the order of
     * the field declarations above; the constant list follows the parameter order.
     */
    UserRestriction(String code, String key, ManagementMode owner, int minSdk) {
        this.code = code;
        this.key = key;
        this.owner = owner;
        this.minSdk = minSdk;
    }

    /**
     * Looks the code up in codeMap, and null or unlisted codes return UNKNOWN. Matching is exact,
     * so fromCode("126") gives CONFIG_WIFI while "126 " with a trailing space gives UNKNOWN.
     */
    public static UserRestriction fromCode(String code) {
        return UserRestriction.codeMap.containsKey(code) ? UserRestriction.codeMap.get(code)
                : UserRestriction.UNKNOWN;
    }

    public ManagementMode getOwner() {
        return this.owner;
    }

    /**
     * Returns the key as declared, with no fallback for constants whose key is empty.
     */
    public String getKey() {
        return this.key;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Returns the declared int unchanged, which for UNKNOWN is 0.
     */
    public int getMinSdk() {
        return this.minSdk;
    }
}
