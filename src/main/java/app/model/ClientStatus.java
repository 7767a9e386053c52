package app.model;

import android.util.SparseArray;

/**
 * What the client is doing right now; stored in the settings as its value ("sync_status",
 * default 1 = IDLE).
 */
public enum ClientStatus {
    IDLE(1),
    WORKING(2),
    SENDING_STATUSES(3),
    QUERYING(4),
    PROCESSING_NEW_JOB(5),
    PROCESSING_INVENTORY(6),
    SENDING_LOCATION(7);

    private static final SparseArray<ClientStatus> valueMap = new SparseArray<>();

    static {
        for (ClientStatus s : ClientStatus.values()) {
            ClientStatus.valueMap.put(s.value, s);
        }
    }

    private final int value;

    ClientStatus(int value) {
        this.value = value;
    }

    /**
     * Unmatched values return IDLE.
     */
    public static ClientStatus fromValue(int value) {
        return ClientStatus.valueMap.get(value, ClientStatus.IDLE);
    }

    public int getValue() {
        return this.value;
    }
}
