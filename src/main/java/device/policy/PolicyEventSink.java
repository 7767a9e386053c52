package device.policy;

import app.model.DeviceCommand;
import response2.SecurityActionResponse;

public interface PolicyEventSink {
  boolean isActive();

  /**
   * Takes the id of the wipe security action whose stored flags are applied.
   */
  void setTimeout(long securityActionId);

  void setCallback(SecurityActionResponse callback);

  void addListener(DeviceCommand commandType);
}
