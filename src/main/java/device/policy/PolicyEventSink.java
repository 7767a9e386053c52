package device.policy;

import app.model.DeviceCommand;
import response2.SecurityActionResponse;

public interface PolicyEventSink {
  boolean finalizeClientUpdate();

  /**
   * Takes the id of the wipe security action whose stored flags are applied.
   */
  void finalizeWipe(long securityActionId);

  void executeSecurityAction(SecurityActionResponse callback);

  void finalizeUnenrollment(DeviceCommand commandType);
}
