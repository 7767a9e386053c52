package app.deployment2;

import java.util.List;

import app.model.ActionState;
import app.model.DeploymentType;
import app.model.InstallSource;

/**
 * Schedules package deployments and reports their progress and final result.
 */
public interface AppDeployer {
    void addToPendingPackages(String aPackage);
    void setPendingPackages(List<String> packages);

    void setTimeout(long timeout);
    /**
     * The last four parameters are the notification title and text, the packages still pending,
     * and whether to acknowledge automatically.
     */
    void scheduleDeployment(String aGuid,
                            String aFilePath,
                            String aIdentifier,
                            long aFileSize,
                            InstallSource aSource,
                            String aFileHash,
                            boolean aIsUpdate,
                            String aTitle,
                            String aText,
                            List<String> aPendingPackages,
                            boolean shouldAutoAcknowledge);
    boolean isBusy();
    void reportProgress(String aValue1, String aValue2, long aValue3);
    void reportResult(ActionState aValue1, DeploymentType aValue2, String aGuid, int aHttpResult, String aMessage);

    boolean isReady();
}
