package app.payload;

import app.security.SecurityAction;

/**
 * REQUEST_LOGS: the date range of the requested logs, as the server wrote it.
 */
public class LogRequestPayload extends SecurityAction {
    private final String fromDate;
    private final String toDate;

    public LogRequestPayload(String aFromDate, String aToDate) {
        fromDate = aFromDate;
        toDate = aToDate;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }
}
