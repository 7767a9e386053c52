package app.database;

import app.data.PositionQuality;

import java.util.List;
import java.util.Map;

/**
 * updateStatuses takes a starting value and a raw List of statuses.
 */
public interface StatusStore extends CloseableStore {
  boolean updateStatuses(long from, List statuses);

  void saveStatus(PositionQuality location);

  PositionQuality loadById(long id);

  boolean existsById(long id);

  Map getStatusCounts();
}
