/*
 * Saves DeploymentStatusRecord entries, loads one by GUID, and lists the pending ones.
 */
package app.database;

import app.data.DeploymentStatusRecord;

import java.util.List;

public interface ActionStore extends CloseableStore {
  void saveEntry(DeploymentStatusRecord record);

  DeploymentStatusRecord loadByGuid(String id);

  List loadPending();
}
