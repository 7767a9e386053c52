package app.database;

import app.data.ContactRecord;

import java.util.List;

/**
 * Saves contact records; lookups are by GUID, or by GUID and name.
 */
public interface NotificationStore extends CloseableStore {
  void saveNotification(ContactRecord record);

  List loadByGuid(String id);

  boolean deleteByGuid(String id);

  boolean existsByGuidAndName(String guid, String name);
}
