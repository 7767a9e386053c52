/*
 * Maps install sources to two separate sets of string codes, read through fromCode and
 * fromAltCode, and writes back only the primary code, through getCode.
 */
package app.model;

import java.util.HashMap;
import java.util.Map;

public enum InstallSource {
    UNKNOWN("0", "0"),
    PLAYSTORE("1", "1"),
    APK("2", "2"),
    AFWSTORE("3", "4"),
    CLIENT_UPDATE("4", "100");

    private static final Map<String, InstallSource> codeMap = new HashMap<>();
    private static final Map<String, InstallSource> altCodeMap = new HashMap<>();

    static {
        for (InstallSource s : InstallSource.values()) {
            InstallSource.codeMap.put(s.code, s);
            InstallSource.altCodeMap.put(s.altCode, s);
        }
    }

    private final String code;
    private final String altCode;

    InstallSource(String code, String altCode) {
        this.code = code;
        this.altCode = altCode;
    }

    /**
     * Searches altCodeMap only. The two code sets overlap, so fromAltCode("4") returns AFWSTORE
     * while fromCode("4") returns CLIENT_UPDATE, and fromAltCode("3") finds nothing and returns
     * UNKNOWN.
     */
    public static InstallSource fromAltCode(String altCode) {
        return InstallSource.altCodeMap.containsKey(altCode) ? InstallSource.altCodeMap.get(altCode)
                : InstallSource.UNKNOWN;
    }

    public static InstallSource fromCode(String code) {
        return InstallSource.codeMap.containsKey(code) ? InstallSource.codeMap.get(code)
                : InstallSource.UNKNOWN;
    }

    public String getCode() {
        return this.code;
    }
}
