package app.database;

import app.data.ContactRecord;

import java.util.List;

/**
 * Saves contact records; lookups are by GUID or by phone number, deletes by GUID and phone number.
 */
public interface NotificationStore extends CloseableStore {
  void saveNotification(ContactRecord record);

  List loadByGuid(String id);

  boolean isContactInAnyPolicy(String id);

  boolean deleteByGuidAndPhoneNumber(String guid, String name);
}
