package app.model;

/**
 * Incoming mail protocol of an e-mail account: server value, database code and the protocol
 * text of the mail account API.
 */
public enum EmailUtils {
    UNKNOWN(0, null),
    POP3(1, "pop3"),
    IMAP(2, "imap");

    private final int code;
    private final String protocolString;

    EmailUtils(int code, String protocolString) {
        this.code = code;
        this.protocolString = protocolString;
    }

    /**
     * Null or unmatched values return UNKNOWN.
     */
    public static EmailUtils fromValue(Integer value) {
        return fromCode(value);
    }

    /**
     * Null or unmatched codes return UNKNOWN.
     */
    public static EmailUtils fromCode(Integer code) {
        if (code != null) {
            for (EmailUtils p : EmailUtils.values()) {
                if (p.code == code) {
                    return p;
                }
            }
        }
        return EmailUtils.UNKNOWN;
    }

    /**
     * Case-insensitive; null or unmatched text returns UNKNOWN.
     */
    public static EmailUtils protocolFromString(String protocol) {
        for (EmailUtils p : EmailUtils.values()) {
            if (p.protocolString != null && p.protocolString.equalsIgnoreCase(protocol)) {
                return p;
            }
        }
        return EmailUtils.UNKNOWN;
    }

    public int getCode() {
        return this.code;
    }

    public String getProtocolString() {
        return this.protocolString;
    }
}
