package app.database;

import app.data.InstallRecord;
import app.model.DeploymentType;

import java.util.List;

/**
 * Offers lookups by deployment ID, download ID, file GUID and deployment GUID. List results are
 * raw Lists.
 */
public interface ShortcutStore extends CloseableStore {
  void saveEntry(InstallRecord record);

  List loadPending();

  List loadIncomplete();

  InstallRecord loadByDeploymentId(long deploymentId);

  InstallRecord loadByFileGuid(String fileGuid);

  InstallRecord loadByGuidAndType(String deploymentGuid, DeploymentType deploymentType);

  InstallRecord loadByDownloadId(long downloadId);

  InstallRecord loadByGuid(String deploymentGuid);
}
