/*
 * Saves DeploymentRecord entries and loads them by numeric ID, by GUID, by deployment type, as
 * pending, or by a filter of policy type, deployment type and process status. Deletes are by GUID.
 */
package app.database;

import app.data.DeploymentRecord;
import app.model.DeploymentType;
import app.model.PolicyType;
import app.model.ProcessStatus;

import java.util.List;

public interface ScheduleStore extends CloseableStore {
  boolean deleteByGuid(String id);

  List loadByType(DeploymentType type);

  List loadByScheduleFilter(PolicyType schedule, DeploymentType type,
                            ProcessStatus to);

  void saveSchedule(DeploymentRecord record);

  List loadPending();

  DeploymentRecord loadById(long id);

  DeploymentRecord loadByGuid(String id);
}
