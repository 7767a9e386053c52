package connection;

import app.message.Message2;

import device.management.AppDeploymentStatus;
import device.management.CertificateDeploymentStatus;
import device.management.DeviceStatus;
import device.management.FileDeploymentStatus;
import device.management.Inventory;
import device.management.LocationReport;
import device.management.NotificationMessageStatus;
import device.management.PolicyDeploymentStatus;
import device.management.SecurityActionStatusRequest;

import response2.AcknowledgeResponse;

/**
 * Sends messages to the management server.
 * <p/>
 * All communication is implemented as "blocking" communication.
 */
public interface MessageSender {

    /**
     * Sends a LOCATION message to the server.
     *
     * @param aData Updated location data
     */
    AcknowledgeResponse sendLocation(LocationReport aData);

    /**
     * Sends an INVENTORY message to the server.
     * <p/>
     * This operation is blocking.
     *
     * @param aData Inventory information
     */
    void sendInventory(Inventory aData);

    /**
     * Sends a FILEDEPLOYMENTSTATUS message to the server.
     *
     * This operation is blocking.
     *
     * @param aResult The result of the file deployment
     */
    AcknowledgeResponse reportFileDeploymentStatus(FileDeploymentStatus aResult);

    /**
     * Sends a CERTIFICATEDEPLOYMENTSTATUS message to the server.
     *
     * This operation is blocking.
     *
     * @param aResult The result of the certificate deployment
     */
    AcknowledgeResponse reportCertificateDeploymentStatus(CertificateDeploymentStatus aResult);

    /**
     * Sends a SECURITYACTIONSTATUS message to the server, reporting the result of a local
     * security operation.
     *
     * @param aReport internal status report
     */
    AcknowledgeResponse reportSecurityActionStatus(SecurityActionStatusRequest aReport);

    /**
     * Sends a APPDEPLOYMENTSTATUS / APPUNINSTALLSTATUS message to the server.
     *
     * This operation is blocking.
     *
     * @param aData The details of the deployment/uninstallation to report
     */
    AcknowledgeResponse reportAppDeploymentStatus(AppDeploymentStatus aData);

    /**
     * Sends a DEVICESTATUS message to the server.
     *
     * This operation is blocking.
     *
     * @param aStatus current details of the device
     */
    AcknowledgeResponse reportDeviceStatus(DeviceStatus aStatus);

    /**
     * Sends a QUERY message to the server.
     * <p/>
     * This operation is blocking.
     *
     * @return the message received back from the server or null if connection fails
     */
    Message2 query();

    /**
     * Sends a NOTIFICATIONMESSAGESTATUS message to the server.
     *
     * This operation is blocking.
     *
     * @param aStatus The result of the message notification
     */
    AcknowledgeResponse reportNotificationMessageStatus(NotificationMessageStatus aStatus);

    /**
     * Sends a POLICYDEPLOYMENTSTATUS message to the server.
     *
     * This operation is blocking.
     *
     * @param aStatus The result of the policy deployment
     */
    AcknowledgeResponse reportPolicyDeploymentStatus(PolicyDeploymentStatus aStatus);
}
