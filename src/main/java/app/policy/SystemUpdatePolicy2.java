/*
 * Reads system update settings from a MessageNode: the update type and integer maintenance window
 * start and end times. Validation requires both window times only when the type is WINDOWED, and
 * other types pass unchecked.
 */
package app.policy;

import app.message.MessageNode;
import app.message.MissingItemException;
import app.model.MessageType;
import app.model.SystemUpdateType;
import logging.FileLogger;

public class SystemUpdatePolicy2 extends PolicyData {

	SystemUpdatePolicy2(final MessageNode data) {
		super(data);
	}

	@Override
	public void validate() throws MissingItemException {
		if (this.getSystemUpdateType() == SystemUpdateType.WINDOWED) {
			// Start time is checked before end time, so only the first missing value is logged and
			// reported.
			if (this.getMaintenanceWindowStartTime() == null) {
				FileLogger.debug("SystemUpdatePolicy", "System update policy in windowed mode is missing maintenance window start time");
				throw new MissingItemException("MaintenanceWindowStartTime", MessageType.POLICY_DEPLOYMENT);
			}
			if (this.getMaintenanceWindowEndTime() == null) {
				FileLogger.debug("SystemUpdatePolicy", "System update policy in windowed mode is missing maintenance window end time");
				throw new MissingItemException("MaintenanceWindowEndTime", MessageType.POLICY_DEPLOYMENT);
			}
		}
	}

	/**
	 * A null result here counts as missing in validate for windowed updates.
	 */
	public Integer getMaintenanceWindowEndTime() {
		return this.data.getInteger("MaintenanceWindowEndTime");
	}

	public Integer getMaintenanceWindowStartTime() {
		return this.data.getInteger("MaintenanceWindowStartTime");
	}

	public SystemUpdateType getSystemUpdateType() {
		return SystemUpdateType.fromValue(this.data.getSubValue("SystemUpdateType"));
	}

}
