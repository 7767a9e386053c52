package app.database;

import java.util.List;

import app.data.DeviceSecurityRecord;
import app.model.DeviceCommand;
import app.model.TaskStatus;

/**
 * Contract for DeviceSecurityRecord storage, queried by command type and status or by security action id.
 */
public interface DeploymentDatabase extends CloseableStore {
    List query(DeviceCommand aDeploymentType, TaskStatus aStatus);
    DeviceSecurityRecord findBySecurityActionId(long aTimestamp);
    void save(DeviceSecurityRecord aResourceDeployment);
    List loadPending();
}
