package app.database;

import app.data.PositionQuality;

import java.util.List;
import java.util.Map;

/**
 * deleteNonMatchingData takes a timestamp limit and a raw List of the row ids to keep.
 */
public interface StatusStore extends CloseableStore {
  boolean deleteNonMatchingData(long from, List statuses);

  void saveStatus(PositionQuality location);

  PositionQuality loadById(long id);

  boolean deleteUpTo(long id);

  Map getTimestamps();
}
