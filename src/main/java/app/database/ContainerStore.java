/*
 * Saves PermissionRecord entries and loads the list stored under one GUID.
 */
package app.database;

import app.data.PermissionRecord;

import java.util.List;

public interface ContainerStore extends CloseableStore {
  void saveItem(PermissionRecord record);

  List loadByGuid(String id);
}
