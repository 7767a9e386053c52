package app.database;

import app.model.DeviceStatusType;

/**
 * valueChangedOrMissing takes a status type and a value; updateStatusesToReportedToServer takes no filter at all.
 */
public interface MaintenanceStore extends CloseableStore {
  void updateStatusesToReportedToServer();

  boolean valueChangedOrMissing(DeviceStatusType policyType, String policyGuid);
}
