/*
 * Carries the state of a security action: the action id, status, command type, start and end
 * times, error code and message, and a new passcode are read from and written to nodes under the
 * message root. The key given at construction serves as the deployment target id and never changes
 * afterwards.
 */
package device.management;

import app.message.AbstractMessage;
import app.model.DeviceCommand;
import app.model.MessageType;
import app.model.TaskStatus;

public class SecurityActionStatusRequest extends AbstractMessage
    implements DeploymentTarget {
  private final String key;

  public SecurityActionStatusRequest(String key) {
    super(MessageType.SECURITY_ACTION_STATUS);
    this.key = key;
  }

	@Override
	public String getTargetId() {
		return key;
	}

  /**
   * The key is a field of this class, so copy() hands it to the private constructor to keep the
   * same target id on the duplicate.
   */
  @Override
  protected SecurityActionStatusRequest copy() {
    return new SecurityActionStatusRequest(this, key);
  }

	public Long getActionId() {
		return root.getLong("ActionID");
	}

	public TaskStatus getStatus() {
		return TaskStatus.fromCode(root.getSubValue("Status"));
	}

	public DeviceCommand getType2() {
		return DeviceCommand.fromCode(root.getSubValue("Type"));
	}

	public void setActionId(Long actionId) {
		root.setSubNodeValue3("ActionID", actionId);
	}

	public void setStatus(TaskStatus status) {
		// Status and Type are stored as codes; a null enum writes a null value instead of a code.
		root.setSubNodeValue("Status", status == null ? null : status.getCode());
	}

	public void setType(DeviceCommand type) {
		root.setSubNodeValue("Type", type == null ? null : type.getCode());
	}

	public void setEndTime(Long endTime) {
		root.setSubNodeValue3("EndTime", endTime);
	}

	public void setErrorCode(Integer errorCode) {
		root.setSubNodeValue3("Error/Code", errorCode);
	}

	public void setErrorMessage(String errorMessage) {
		root.setSubNodeValue("Error/Message", errorMessage);
	}

	public void setNewPasscode(String newPasscode) {
		root.setSubNodeValue("NewPasscode", newPasscode);
	}

	public void setStartTime(Long startTime) {
		root.setSubNodeValue3("StartTime", startTime);
	}

  private SecurityActionStatusRequest(SecurityActionStatusRequest s, String key) {
    super(s);
    this.key = key;
  }
}
