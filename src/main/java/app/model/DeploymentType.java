package app.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Whether a server job installs or removes something. The code is a decimal string, also stored
 * as an integer column.
 */
public enum DeploymentType {
    UNKNOWN("0"),
    DEPLOYMENT("1"),
    UNDEPLOYMENT("2");

    private static final Map<String, DeploymentType> codeMap = new HashMap<>();

    static {
        for (DeploymentType e : DeploymentType.values()) {
            DeploymentType.codeMap.put(e.code, e);
        }
    }

    private final String code;

    DeploymentType(String code) {
        this.code = code;
    }

    /**
     * Null or unmatched codes return UNKNOWN.
     */
    public static DeploymentType fromCode(String code) {
        return DeploymentType.codeMap.containsKey(code) ? DeploymentType.codeMap.get(code) : DeploymentType.UNKNOWN;
    }

    public String getCode() {
        return this.code;
    }
}
