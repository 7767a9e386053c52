package app.database;

import app.data.RestrictionRecord2;

import java.util.List;

/**
 * Samsung restriction records (RestrictionRecord2) per deployment GUID. loadRestrictions returns
 * a raw List of RestrictionRecord2.
 */
public interface RestrictionDao extends CloseableStore {
  boolean deleteRestrictions(String guid);

  List loadRestrictions(String guid);

  void saveRestriction(RestrictionRecord2 restriction);
}
