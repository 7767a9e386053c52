/*
 * Translates package list modes to and from the string codes "0" to "4".
 */
package app.model;

import java.util.HashMap;
import java.util.Map;

public enum PackageListMode {
    UNKNOWN("0"),
    BLACKLIST("1"),
    WHITELIST("2"),
    DENY_FORCE_STOP("3"),
    DENY_ADMIN_REMOVAL_APPLICATIONS("4");

    private static final Map<String, PackageListMode> codeMap = new HashMap<>();

    static {
        for (PackageListMode p : PackageListMode.values()) {
            PackageListMode.codeMap.put(p.code, p);
        }
    }

    private final String code;

    PackageListMode(String code) {
        this.code = code;
    }

    /**
     * Any code outside "0" to "4", including null, yields UNKNOWN, which fromCode("0") also
     * returns, so an explicit "0" can't be told apart from an unrecognised code.
     */
    public static PackageListMode fromCode(String code) {
        return PackageListMode.codeMap.containsKey(code) ? PackageListMode.codeMap.get(code)
                : PackageListMode.UNKNOWN;
    }

    public String getCode() {
        return this.code;
    }
}
