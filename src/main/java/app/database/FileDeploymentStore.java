package app.database;

import app.data.FileDownload;

import java.util.List;

/**
 * An interface for storage of file deployments.
 */
@SuppressWarnings("JavadocReference")
public interface FileDeploymentStore extends CloseableStore {

  /**
   * Checks if database has at least one file deployment record.
   *
   * @return true if database has at least one file deployment record.
   */
  boolean hasDeployments();

  /**
   * Saves specified data row.
   *
   * @param aData data to save.
   */
  void saveDeployment(FileDownload aData);

  /**
   * Deletes deployment data by the specified deployment ID.
   *
   * @param aDeploymentId deployment ID.
   * @return true if deployment was successfully deleted.
   */
  boolean deleteDeployment(Long aDeploymentId);

  /**
   * Loads deployment data by the specified download ID.
   *
   * @param aDownloadId download ID.
   * @return deployment data by the specified download ID. Returns null if
   * not found.
   */
  FileDownload loadDeploymentByDownloadId(long aDownloadId);

  /**
   * Loads deployment data by the specified deployment ID.
   *
   * @param aDeploymentId deployment ID.
   * @return deployment data by the specified deployment ID. Returns null if
   * not found.
   */
  FileDownload loadDeploymentByDeploymentId(long aDeploymentId);

  /**
   * Loads deployment data records that are in progress (not completed).
   *
   * @return deployment data records that are in progress.
   */
  List loadIncompleteDeployments();

  /**
   * Loads deployment data records waiting for user's permissions.
   *
   * @return deployment data records waiting for user's permissions.
   */
  List loadWaitingPermissionsDeployments();

  /**
   * Loads deployment data records that have important statuses (not otherwise
   * reported).
   *
   * @return deployment data records that have important statuses (not otherwise
   * reported).
   */
  List loadPendingDeployments();

  /**
   * Loads completed file deployment records.
   *
   * @param aUniqueDeployments return only last deployments of a file in a group.
   * @param aStatusUpdates     include status updates to the list.
   * @return file deployment records.
   */
  List loadCompletedDeployments(boolean aUniqueDeployments,
                                 boolean aStatusUpdates);
}
