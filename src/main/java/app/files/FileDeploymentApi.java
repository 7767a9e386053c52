/*
 * Contract for managing file deployments: queue a file for download or park it until storage
 * permission is granted, install a finished download, re-check pending or waiting deployments,
 * undo a deployment and wipe completed ones.
 */
package app.files;

public interface FileDeploymentApi
{
    boolean processIncompleteDeployments();
    void installFile(String aFileName, String aPathName, Long aDeploymentId, String aFileUrl, String aChecksum, String aFileGuid, long aFileSize, boolean aExtract);
    void installDownloadedFile(long aDownloadId);
    boolean processDeploymentsWaitingForPermission();
    void uninstallFile(String aFileName, String aPathName, Long aDeploymentId, String aFileUrl, String aFileGuid, boolean aExtract);
    void addFileToWaiting(String aFileName, String aPathName, Long aDeploymentId, String aFileUrl, String aChecksum, String aFileGuid, long aFileSize, boolean aExtract);
    void removeDeployedFiles();
}
