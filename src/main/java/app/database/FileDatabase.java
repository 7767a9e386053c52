/*
 * Contract to save a ShortcutRecord and to find one by its guid.
 */
package app.database;

import app.data.ShortcutRecord;

public interface FileDatabase extends CloseableStore {
    void saveFile(ShortcutRecord resource);
    ShortcutRecord findFile(String guid);
}
