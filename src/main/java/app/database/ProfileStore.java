package app.database;

import app.data.PackageRestrictionRecord;
import app.model.PackageListMode;

import java.util.List;

/**
 * Lookups take a GUID or a list mode; deletes take a GUID, or a GUID and package name pair.
 */
public interface ProfileStore extends CloseableStore {

  List<PackageRestrictionRecord> loadByGuid(String id);

  void saveEntry(PackageRestrictionRecord record);

  boolean deleteByGuidAndPackageName(String guid, String name);

  List loadByQuery(PackageListMode mode);

  boolean deleteByGuid(String id);
}
