package app.database;

import app.data.SyncSettings;

/**
 * Contract for storing SyncSettings and finding them by name or guid.
 */
public interface PolicyDatabase extends CloseableStore {
    void save(SyncSettings restrictions);
    boolean deleteById(long timestamp);
    SyncSettings findByName(String name);
    SyncSettings findByGuid(String guid);
    SyncSettings loadAll();
}
