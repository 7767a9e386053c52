package app.deployment2;

import java.util.List;

import app.model.ActionState;
import app.model.DeploymentType;
import app.model.InstallSource;

/**
 * Schedules package deployments and reports their progress and final result.
 */
public interface AppDeployer {
    void cancelDeployment(String aPackage);
    void setPendingPackages(List applications);

    void setTimeout(long timeout);
    /**
     * The last four parameters are the install referrer, the expected checksum, the accepted
     * version codes, and whether the download may use a metered network.
     */
    void scheduleDeployment(String aPackageName,
                            String aApplicationName,
                            String aCaption,
                            long aDeploymentId,
                            InstallSource aSource,
                            String aPackageUrl,
                            boolean aShowShortcut,
                            String aInstallReferrer,
                            String aChecksum,
                            List aVersionCodes,
                            boolean aAllowedOverMetered);
    boolean isBusy();
    void reportProgress(String aValue1, String aValue2, long aValue3);
    void reportResult(ActionState aValue1, DeploymentType aValue2, String aGuid, int aHttpResult, String aMessage);

    boolean isReady();
}
