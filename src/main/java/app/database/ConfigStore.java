package app.database;

import app.data.PendingMessage;

import java.util.List;

/**
 * Pending messages are looked up by numeric ID, or all the unreported ones at once.
 */
public interface ConfigStore extends CloseableStore {
  void saveConfig(PendingMessage message);

  PendingMessage loadById(long id);

  List loadPending();
}
