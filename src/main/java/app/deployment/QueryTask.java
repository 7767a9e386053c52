/*
 * Polls the server once per run and applies whatever single job the reply carries. doExecute marks
 * the agent as QUERYING, sends the query, then switches on the reply type. It casts the reply to
 * the matching message class and hands its payload to a handler. Each handler except the settings
 * one first sets the sync status to PROCESSING_NEW_JOB, then delegates to a deployer, policy
 * handler, notification handler or event sink taken from ServiceLocator. The enabled flag on the
 * shared instance tells the task queue whether to schedule the next periodic query after the run.
 */
package app.deployment;

import app.model.ClientStatus;
import app.model.DeploymentType;
import app.model.InstallSource;
import app.model.ServiceLocator;
import app.model.TaskPriority;
import app.model.DeviceUtils;
import app.message.Message2;
import app.message.SettingsMessage;
import app.policy.PolicyData;
import app.policy.UndeploymentPolicy;
import java.util.Collections;
import java.util.List;
import logging.FileLogger;
import response2.ApplicationConfig;
import response2.ApplicationDeployment;
import response2.ApplicationDeployment.ApplicationDeploymentEntry;
import response2.CertificateDeployment;
import response2.CertificateDeployment.CertificateEntry;
import response2.FileDeployment;
import response2.FileDeployment.FileEntry;
import response2.NotificationMessage;
import response2.PolicyDeployment;
import response2.SecurityActionResponse;

/**
 * Sends a query message to server and handles response.
 */
public class QueryTask extends BaseTask {

    private QueryTask() {
        super(TaskPriority.LOW);
    }

    /**
     * The instance is created only once, but the flag is overwritten on every call. The most
     * recent caller therefore decides whether a periodic query is rescheduled when this run
     * completes.
     */
    public static QueryTask getInstance(boolean reschedule) {
        if (instance == null) {
            instance = new QueryTask();
        }
        instance.enabled = reschedule;
        return instance;
    }

    /**
     * The untyped configuration list is passed unchanged to the app deployer's runtime permission
     * update.
     */
    private void handleAfwAppConfigurationMessage(List configs) {
        // AFW app configurations
        FileLogger.debug("QueryTask", "handleAFWAppConfigurationMessage()");
        ServiceLocator.getAgentSettings().edit()
                .setSyncStatus(ClientStatus.PROCESSING_NEW_JOB)
                .commit();
        ServiceLocator.getAppDeployer().updateRuntimePermissions(configs);
    }

    private void handleApplicationDeploymentMessage(List<ApplicationDeploymentEntry> data) {
        FileLogger.debug("QueryTask", "handleApplicationDeploymentMessage()");
        ServiceLocator.getAgentSettings().edit()
                .setSyncStatus(ClientStatus.PROCESSING_NEW_JOB)
                .commit();

        // Every entry whose type is not DEPLOYMENT is treated as an uninstall, so any other
        // deployment type removes the app.
        for (ApplicationDeploymentEntry app : data) {
            FileLogger.debug("QueryTask", "handleApplicationDeploymentMessage(), "
                    + "ID " + app.getDeploymentId() + ", deployment type " + app.getDeploymentType()
                    + ", package " + app.getPackageName());
            if (app.getDeploymentType() == DeploymentType.DEPLOYMENT) {
                // For APK installs the server's version codes are replaced by a single
                // Integer.MAX_VALUE entry; other installation methods pass the server's list as
                // is. The ninth argument is always null here.
                ServiceLocator.getAppDeployer()
                        .suggestApplicationInstallation(app.getPackageName(),
                                app.getName(),
                                app.getDescription(),
                                app.getDeploymentId(),
                                app.getInstallationMethod(),
                                app.getPackageUrl(),
                                app.isAddShortcut(),
                                app.getInstallReferrer(),
                                null,
                                app.getInstallationMethod() != InstallSource.APK
                                        ? app.getVersionCodes()
                                        : Collections.singletonList(Integer.MAX_VALUE),
                                app.isAllowedOverMetered());
            } else {
                ServiceLocator.getAppDeployer().suggestApplicationUninstallation(app.getPackageName(),
                        app.getName(), app.getDeploymentId());
            }
        }
    }

    /**
     * Deploys or undeploys certificates.
     *
     * @param certInfos list of certificate deployments
     */
    private static void handleCertificateDeploymentMessage(List<CertificateEntry> certInfos) {
        FileLogger.debug("QueryTask", "handleCertificateDeploymentMessage()");
        ServiceLocator.getAgentSettings().edit()
                .setSyncStatus(ClientStatus.PROCESSING_NEW_JOB)
                .commit();
        // Install entries pass contents, password and both GUIDs. Any non-DEPLOYMENT entry
        // uninstalls using only the deployment and certificate GUIDs.
        for (CertificateEntry deployment : certInfos) {
            FileLogger.debug("QueryTask", "handleCertificateDeploymentMessage(), "
                    + "deployment GUID " + deployment.getDeploymentGuid()
                    + ", deployment type " + deployment.getDeploymentType()
                    + ", certificate GUID " + deployment.getCertificateGuid());
            if (deployment.getDeploymentType() == DeploymentType.DEPLOYMENT) {
                ServiceLocator.getCertificateDeployer()
                        .installCertificates(deployment.getContents(), deployment.getDeploymentGuid(),
                                deployment.getPassword(), deployment.getCertificateGuid());

            } else {
                ServiceLocator.getCertificateDeployer()
                        .uninstallCertificate(deployment.getDeploymentGuid(), deployment.getCertificateGuid());
            }
        }
    }

    private void handleFileDeploymentMessage(List<FileEntry> fileDeploymentEntries) {
        FileLogger.debug("QueryTask", "handleFileDeploymentMessage()");
        // Cleanup old files when there is no all files access
        boolean hasAllFilesAccess = DeviceUtils.hasAllFilesAccess();
        // Without all-files access, the permission notification is shown once before any entry is
        // processed.
        if (!hasAllFilesAccess) {
            ServiceLocator.getNotificationHandler().showFilePermissionNotification();
        }
        ServiceLocator.getAgentSettings().edit()
                .setSyncStatus(ClientStatus.PROCESSING_NEW_JOB)
                .commit();

        boolean anythingAdded = false;
        for (FileEntry fileEntry : fileDeploymentEntries) {
            FileLogger.debug("QueryTask",
                    "handleFileDeploymentMessage(), ID " + fileEntry.getDeploymentId()
                            + ", deployment type " + fileEntry.getDeploymentType()
                            + ", file " + fileEntry.getName()
                            + ", path " + fileEntry.getDeploymentPath()
                            + ", size " + fileEntry.getSize());
            // Deployments go to the waiting list when access is missing and are installed directly
            // otherwise. Uninstalls run regardless of access.
            if (fileEntry.getDeploymentType() == DeploymentType.DEPLOYMENT) {
                if (!hasAllFilesAccess) {
                    ServiceLocator.getFileDeploymentApi().addFileToWaiting(fileEntry.getName(),
                            fileEntry.getDeploymentPath(),
                            fileEntry.getDeploymentId(),
                            fileEntry.getDownloadUrl(),
                            fileEntry.getSha1(),
                            fileEntry.getGuid(),
                            fileEntry.getSize(),
                            fileEntry.isExtractArchive());
                    anythingAdded = true;
                } else {
                    ServiceLocator.getFileDeploymentApi().installFile(fileEntry.getName(),
                            fileEntry.getDeploymentPath(),
                            fileEntry.getDeploymentId(),
                            fileEntry.getDownloadUrl(),
                            fileEntry.getSha1(),
                            fileEntry.getGuid(),
                            fileEntry.getSize(),
                            fileEntry.isExtractArchive());
                }
            } else {
                ServiceLocator.getFileDeploymentApi().uninstallFile(fileEntry.getName(),
                        fileEntry.getDeploymentPath(), fileEntry.getDeploymentId(), fileEntry.getDownloadUrl(),
                        fileEntry.getGuid(), fileEntry.isExtractArchive());
            }
        }
        // DeviceUtils.wakeUpForQuery is called only when at least one file was parked in the
        // waiting list. With access granted or an empty list, it is not called.
        if (anythingAdded) {
            DeviceUtils.wakeUpForQuery();
        }
    }

    /**
     * Displays notification.
     *
     * @param message notification message
     */
    private void handleNotificationMessage(NotificationMessage message) {
        // Only the message ID and text are forwarded to the notification handler.
        FileLogger.debug("QueryTask", "handleNotificationMessage()");
        ServiceLocator.getAgentSettings().edit()
                .setSyncStatus(ClientStatus.PROCESSING_NEW_JOB)
                .commit();
        // Show notification
        ServiceLocator.getNotificationHandler().showCustomNotification(
                message.getNotificationMessageId(), message.getMessage());
    }


    private void handlePolicyDeploymentMessage(List<PolicyData> policies) {
        FileLogger.debug("QueryTask", "handlePolicyDeploymentMessage(), aData.size()=" + policies.size());
        ServiceLocator.getAgentSettings().edit()
                .setSyncStatus(ClientStatus.PROCESSING_NEW_JOB)
                .commit();
        // Non-DEPLOYMENT entries are cast to UndeploymentPolicy. An entry of another class throws
        // ClassCastException, which BaseTask.run logs, and the later entries in the list are then
        // not processed.
        for (PolicyData policy : policies) {
            if (policy.getDeploymentType() == DeploymentType.DEPLOYMENT) {
                FileLogger.debug("QueryTask", "handlePolicyDeploymentMessage(), "
                        + "deployment ID " + policy.getDeploymentId() + ", type " + policy.getPolicyType());
                ServiceLocator.getPolicyHandler().enforcePolicy(policy);
            } else {
                FileLogger.debug("QueryTask", "handlePolicyDeploymentMessage(), "
                        + "undeployment ID " + policy.getDeploymentId() + ", type " + policy.getPolicyType());
                ServiceLocator.getPolicyHandler().removePolicyWithData((UndeploymentPolicy) policy);
            }
        }
    }

    /**
     * Handles a security action.
     *
     * @param action security action message
     */
    private void handleSecurityActionMessage(SecurityActionResponse action) {
        FileLogger.debug("QueryTask", "handleSecurityActionMessage()");
        ServiceLocator.getAgentSettings().edit()
                .setSyncStatus(ClientStatus.PROCESSING_NEW_JOB)
                .commit();
        ServiceLocator.getPolicyEventSink().executeSecurityAction(action);
    }

    private void handleSettingsMessage(SettingsMessage message) {
        FileLogger.debug("QueryTask", "handleSettingsMessage()");
        // Settings are applied directly; unlike the other handlers, this one does not set the sync
        // status itself.
        ServiceLocator.getAgentSettings().applySettings(message);
    }

    /**
     * Constructs a request, receives response and calls appropriate message handlers.
     */
    @Override
    protected void doExecute() {
        // Send query to server
        ServiceLocator.getAgentSettings().edit()
                .setSyncStatus(ClientStatus.QUERYING)
                .commit();
        Message2 response = ServiceLocator.getMessageSender().query();
        // A null response is only logged: no handler runs and the status set above is not changed
        // here.
        if (response == null) {
            FileLogger.warn("QueryTask", "Got null response to query");
        } else {
            FileLogger.debug("QueryTask", "doExecute(), "
                    + "response type: " + response.getType()
                    + ", request ID: " + response.getRequestId());
            // The type decides the cast, so the response object must be of the class paired with
            // its type, for example ApplicationDeployment for APP_DEPLOYMENT. A mismatch throws
            // ClassCastException, which BaseTask.run logs.
            switch (response.getType()) {
                case APP_DEPLOYMENT -> handleApplicationDeploymentMessage(
                        ((ApplicationDeployment) response).getApplicationDeployments());
                case FILE_DEPLOYMENT -> handleFileDeploymentMessage(
                        ((FileDeployment) response).getFileDeployments());
                case CERTIFICATE_DEPLOYMENT -> handleCertificateDeploymentMessage(
                        ((CertificateDeployment) response).getCertificateDeployments());
                case POLICY_DEPLOYMENT -> handlePolicyDeploymentMessage(
                        ((PolicyDeployment) response).getPolicyDeployments());
                case SECURITY_ACTION -> handleSecurityActionMessage((SecurityActionResponse) response);
                case SETTINGS -> handleSettingsMessage((SettingsMessage) response);
                case AFW_APP_CONFIG -> handleAfwAppConfigurationMessage(((ApplicationConfig) response).getApplications());
                case NOTIFICATION_MESSAGE ->
                        handleNotificationMessage((NotificationMessage) response);
                case ACKNOWLEDGE -> {
                    /* Nothing to do here*/
                }
                // Unrecognised types are logged and otherwise ignored.
                default -> FileLogger.warn("QueryTask",
                            "Unknown response type received: " + response.getType());
            }
        }
    }

    /**
     * Read by TaskQueue.onTaskCompleted to decide whether to schedule PeriodicQueryJob.
     */
    public boolean isEnabled() {
        return enabled;
    }

    private boolean enabled;
    private static QueryTask instance;
}
