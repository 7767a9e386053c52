package app.files;

/**
 * In FileDeploymentHandler, the boolean results report whether any stored deployment status
 * changed.
 */
public interface FileDeploymentApi
{
    boolean processIncompleteDeployments2();
    void installFile2(String aFileName, String aPathName, Long aDeploymentId, String aFileUrl, String aChecksum, String aFileGuid, long aFileSize, boolean aExtract);
    void installDownloadedFile2(long aDownloadId);
    boolean processDeploymentsWaitingForPermission2();
    void uninstallFile2(String aFileName, String aPathName, Long aDeploymentId, String aFileUrl, String aFileGuid, boolean aExtract);
    void addFileToWaiting2(String aFileName, String aPathName, Long aDeploymentId, String aFileUrl, String aChecksum, String aFileGuid, long aFileSize, boolean aExtract);
    void removeDeployedFiles2();
}
