/*
 * Resolves VPN authentication protocols from an int code and supplies a second int, the mapped
 * code, which differs from the code for NONE and UNKNOWN.
 */
package app.model;

import android.util.SparseArray;

public enum VpnAuthProtocol {
    UNKNOWN(0, -1),
    PAP(1, 1),
    MSCHAP(2, 2),
    MSCHAPV2(3, 3),
    /**
     * NONE has code 4 but mapped code 0, so fromCode(4).getMappedCode() returns 0.
     */
    NONE(4, 0);

    private static final SparseArray byCode = new SparseArray();
    private static final SparseArray byMappedCode = new SparseArray();
    private final int code;
    private final int mappedCode;

    private VpnAuthProtocol(int code, int mappedCode) {
        this.code = code;
        this.mappedCode = mappedCode;
    }

    /**
     * Code 0 belongs to UNKNOWN, so fromCode(0) and any code above 4 return UNKNOWN, whose mapped
     * code is -1.
     */
    public static VpnAuthProtocol fromCode(int code) {
        return (VpnAuthProtocol)byCode.get(code, UNKNOWN);
    }

    public final int getMappedCode() {
        return this.mappedCode;
    }

    static {
        VpnAuthProtocol[] protocols;
        int count = (protocols = values()).length;

        for(int index = 0; index < count; ++index) {
            VpnAuthProtocol protocol = protocols[index];
            byCode.put(protocol.code, protocol);
            byMappedCode.put(protocol.mappedCode, protocol);
        }

    }
}
