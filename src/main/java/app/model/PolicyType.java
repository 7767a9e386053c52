/*
 * Enumerates device policy types by string code, each with enabled and restricted flags, and
 * resolves codes back to constants. Three private constructors set the flags and are told apart by
 * argument order: code alone gives enabled and unrestricted, (code, enabled) sets enabled, and
 * (restricted, code) sets restricted.
 */
package app.model;

import java.util.HashMap;
import java.util.Map;

public enum PolicyType {
    UNKNOWN("-1"),
    PASSWORD_POLICY("2000"),
    WPA_ACCESS_POINT_POLICY("2001"),
    LOCATION_TRACKING_POLICY("2002"),
    WEB_SHORTCUT_POLICY("2003"),
    /**
     * The only constant built as disabled; isEnabled returns false for it.
     */
    STORAGE_ENCRYPTION("2004", false),
    KIOSK_MODE_SAFE_POLICY("2100"),
    EXCHANGE_ACCOUNT_SAFE_POLICY("2101"),
    APPLICATION_BLACKLIST_POLICY("2102"),
    APPLICATION_WHITELIST_POLICY("2103"),
    RESTRICTIONS_POLICY("2104"),
    EMAIL_ACCOUNT_SAFE_POLICY("2105"),
    /**
     * Putting the boolean first selects the restricted constructor, making this the only
     * restricted type.
     */
    CONTACTS_POLICY(true, "2106"),
    AFW_RESTRICTIONS_POLICY("2201"),
    PROFILE_PASSWORD_POLICY("2202"),
    ALWAYS_ON_VPN_POLICY("2203"),
    KIOSK_MODE_POLICY("2204"),
    WALLPAPER("2205"),
    SYSTEM_UPDATE_POLICY("2207"),
    LAUNCHER_MODE_POLICY("2208");

    private static final Map byCode = new HashMap();
    private final String code;
    private final boolean enabled;
    private final boolean restricted;

    private PolicyType(String code) {
        this.code = code;
        this.enabled = true;
        this.restricted = false;
    }

    private PolicyType(String code, boolean enabled) {
        this.code = code;
        this.enabled = enabled;
        this.restricted = false;
    }

    private PolicyType(boolean restricted, String code) {
        this.code = code;
        this.enabled = true;
        this.restricted = restricted;
    }

    /**
     * Codes fall in groups 2000 to 2004, 2100 to 2106 and 2201 to 2208 with 2206 absent; "2206",
     * null or any other unlisted string returns UNKNOWN.
     */
    public static PolicyType fromCode(String code) {
        return byCode.containsKey(code) ? (PolicyType) byCode.get(code) : UNKNOWN;
    }

    public String getCode() {
        return code;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public boolean isEnabled() {
        return enabled;
    }

    static {
        for (PolicyType type : values()) {
            byCode.put(type.code, type);
        }
    }
}
