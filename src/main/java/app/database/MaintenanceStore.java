package app.database;

import app.model.DeviceStatusType;

/**
 * existsForPolicy takes a status type and a policy GUID; clearAll takes no filter at all.
 */
public interface MaintenanceStore extends CloseableStore {
  void clearAll();

  boolean existsForPolicy(DeviceStatusType policyType, String policyGuid);
}
