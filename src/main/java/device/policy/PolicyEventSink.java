package device.policy;

import app.model.DeviceCommand;
import response2.SecurityActionResponse;

public interface PolicyEventSink {
  boolean isActive();

  /**
   * The timeout is given in milliseconds, as a long.
   */
  void setTimeout(long timeoutMillis);

  void setCallback(SecurityActionResponse callback);

  void addListener(DeviceCommand commandType);
}
