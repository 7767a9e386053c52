package app.deployment2;

import java.util.List;

import app.model.ActionState;
import app.model.DeploymentType;
import app.model.InstallSource;

/**
 * Suggests package installations and uninstallations, installs and uninstalls packages, and updates
 * their deployment status.
 */
public interface AppDeployer {
    void uninstallApplication(String aPackage);
    void updateRuntimePermissions(List applications);

    void installDownloadedApkPackage(long timeout);
    /**
     * The last four parameters are the install referrer, the expected checksum, the accepted
     * version codes, and whether the download may use a metered network.
     */
    void suggestApplicationInstallation(String aPackageName,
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
    boolean completeClientUpdate();
    void suggestApplicationUninstallation(String aValue1, String aValue2, long aValue3);
    void updateDeploymentStatus(ActionState aValue1, DeploymentType aValue2, String aGuid, int aHttpResult, String aMessage);

    boolean processIncompleteDeployments();
}
