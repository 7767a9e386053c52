/*
 * Stores LocationFix entries. It reads all of them, a range between two longs, or GPS timestamps,
 * and deletes by ID or up to an ID.
 */
package app.database;

import app.data.LocationFix;

import java.util.List;
import java.util.Map;

public interface ReportStore extends CloseableStore {
  boolean deleteUpTo(long id);

  Map getGpsTimestamps();

  List loadAll();

  void saveReport(LocationFix fix);

  boolean deleteById(long id);

  List loadBetween(long from, long to);
}
