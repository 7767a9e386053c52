package app.database;

import app.data.InstallRecord;
import app.model.DeploymentType;

import java.util.List;

/**
 * Offers lookups by deployment ID, download ID, package name (alone or with a deployment type) and
 * UUID. List results are raw Lists.
 */
public interface ShortcutStore extends CloseableStore {
  void saveEntry(InstallRecord record);

  List loadPending();

  List loadIncomplete();

  InstallRecord loadByDeploymentId(long deploymentId);

  InstallRecord loadByPackageName(String fileGuid);

  InstallRecord loadByPackageNameAndType(String deploymentGuid, DeploymentType deploymentType);

  InstallRecord loadByDownloadId(long downloadId);

  InstallRecord loadByUuid(String deploymentGuid);
}
