package device.policy;

import app.model.DeviceCommand;

public interface PolicyAction {
  /**
   * Failure is signalled by UnenrollmentException, not PolicyException.
   */
  void checkLock() throws UnenrollmentException;

  void addListener(DeviceCommand commandType);
}
