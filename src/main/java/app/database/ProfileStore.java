package app.database;

import app.data.PackageRestrictionRecord;
import app.model.PackageListMode;

import java.util.List;

/**
 * Lookups take a GUID, a GUID and name pair, or a list mode.
 */
public interface ProfileStore extends CloseableStore {

  List<PackageRestrictionRecord> loadByGuid(String id);

  void saveEntry(PackageRestrictionRecord record);

  boolean existsByGuidAndName(String guid, String name);

  List loadByQuery(PackageListMode mode);

  boolean deleteByGuid(String id);
}
