package device.management;

import app.message.AbstractMessage;
import app.model.DeviceCommand;
import app.model.MessageType;
import app.model.TaskStatus;

public class SecurityActionStatusRequest extends AbstractMessage
    implements DeploymentTarget {
  /**
   * The key lives outside the message data. This is why copy() passes it to the new instance
   * explicitly.
   */
  private final String key;

  public SecurityActionStatusRequest(String key) {
    super(MessageType.SECURITY_ACTION_STATUS);
    this.key = key;
  }

	@Override
	public String getKey() {
		return key;
	}

  @Override
  protected SecurityActionStatusRequest copy() {
    return new SecurityActionStatusRequest(this, key);
  }

	public Long getActionId() {
		return data.getLong("ActionID");
	}

	public TaskStatus getStatus() {
		return TaskStatus.fromCode(data.getString("Status"));
	}

	/**
	 * Reads back the "Type" entry that setType writes.
	 */
	public DeviceCommand getType2() {
		return DeviceCommand.fromCode(data.getString("Type"));
	}

	public void setActionId(Long actionId) {
		data.putNumber("ActionID", actionId);
	}

	public void setStatus(TaskStatus status) {
		// A null status or type stores null under its key instead of failing on getCode().
		data.putString("Status", status == null ? null : status.getCode());
	}

	public void setType(DeviceCommand type) {
		data.putString("Type", type == null ? null : type.getCode());
	}

	public void setEndTime(Long endTime) {
		data.putNumber("EndTime", endTime);
	}

	public void setErrorCode(Integer errorCode) {
		// The error code and error message share the "Error/" key prefix.
		data.putNumber("Error/Code", errorCode);
	}

	public void setErrorMessage(String errorMessage) {
		data.putString("Error/Message", errorMessage);
	}

	public void setNewPasscode(String newPasscode) {
		data.putString("NewPasscode", newPasscode);
	}

	/**
	 * Start and end times are stored as numbers. A null is passed through unchanged.
	 */
	public void setStartTime(Long startTime) {
		data.putNumber("StartTime", startTime);
	}

  private SecurityActionStatusRequest(SecurityActionStatusRequest s, String key) {
    super(s);
    this.key = key;
  }
}
