package app.model;

import android.net.wifi.WifiEnterpriseConfig;

/**
 * EAP method of an enterprise WiFi policy; the code is WifiEnterpriseConfig.Eap.* and NONE
 * means no EAP.
 */
public enum EapType {
    NONE(WifiEnterpriseConfig.Eap.NONE),
    PEAP(WifiEnterpriseConfig.Eap.PEAP),
    TLS(WifiEnterpriseConfig.Eap.TLS),
    TTLS(WifiEnterpriseConfig.Eap.TTLS),
    PWD(WifiEnterpriseConfig.Eap.PWD);

    private final int code;

    EapType(int code) {
        this.code = code;
    }

    /**
     * Null or unmatched codes return NONE.
     */
    public static EapType fromCode(Integer code) {
        if (code != null) {
            for (EapType t : EapType.values()) {
                if (t.code == code) {
                    return t;
                }
            }
        }
        return EapType.NONE;
    }

    public int getValue() {
        return this.code;
    }
}
