/*
 * Declares starting an unenrollment, which can fail with UnenrollmentException, and finalizing it
 * for a DeviceCommand.
 */
package device.policy;

import app.model.DeviceCommand;

public interface PolicyAction {
  void startUnenrollment() throws UnenrollmentException;

  void finalizeUnenrollment(DeviceCommand commandType);
}
