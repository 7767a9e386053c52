package connection;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import app.message.AbstractMessage;
import app.message.Message2;
import app.message.MissingItemException;

import app.model.AccessDecision;
import app.model.ActivationState;
import app.model.ApiErrorCode;
import app.model.AuthErrorType;
import app.model.ManagementMode;
import app.model.MessageType;
import app.model.ProvisioningException;
import app.model.ScreenStateType;
import app.model.ServiceLocator;
import app.model.DeviceUtils;

import com.welririo.client.engine.scheduledjobs.RetryQueryJob;

import device.management.AppDeploymentStatus;
import device.management.AuthQuery;
import device.management.CertificateDeploymentStatus;
import device.management.DeviceStatus;
import device.management.FileDeploymentStatus;
import device.management.Inventory;
import device.management.LocationReport;
import device.management.NotificationMessageStatus;
import device.management.PolicyDeploymentStatus;
import device.management.RegisterRequest;
import device.management.RenewKeyRequest;
import device.management.SecurityActionStatusRequest;

import device.policy.PolicyException;
import device.policy.PolicyException2;

import device.power.WakeLockHolder;

import logging.FileLogger;

import response2.AcknowledgeResponse;
import response2.ErrorResponse;
import response2.RegistrationResponse;
import response2.RenewKeyResponse;

import safe.application.KnoxActivator;

import security.root.RootDetector;

import settings.AgentSettings;

import java.io.IOException;
import java.util.Date;

import org.spongycastle.crypto.AsymmetricBlockCipher;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.encodings.OAEPEncoding;
import org.spongycastle.crypto.engines.RSAEngine;
import org.spongycastle.crypto.util.PrivateKeyFactory;
import org.spongycastle.util.encoders.Base64;

/**
 * <p>Class responsible for server connections.</p>
 * <p>All requests from client are routed here and then sent to server.</p>
 */
class ConnectionManager implements MessageSender {
    private static final String TAG = "ConnectionManager";

    // Session counters shared by all instances
    private static volatile int successfulSessions;
    /**
     * Both counters live only in memory, start at zero in each process and only feed the debug log
     * in recordSessionStatus.
     */
    private static volatile int failedSessions;

    // Used to make sure that only one thread at a time can connect to server and send messages
    private static final Object sessionLock = new Object();

    private final Context context;

    public ConnectionManager(final Context context) {
        this.context = context;
    }

    /**
     * Sends a RENEW_KEY message to the server and updates symmetric key to the token settings.
     *
     * @param aRequestToRetry Actual request that was failing with the expired key error.
     * @param aStartingTime Time when the connection attempt was started.
     * @return The response received from the server for the original request, or null on failure.
     */
    private Message2 renewKeyAndRetry(final AbstractMessage aRequestToRetry, final long aStartingTime) {
        // Only one renewal is tried: if the resent request fails again, even with another expired
        // key, the catch below records a failed session and null is returned.
        final RenewKeyRequest request = new RenewKeyRequest();
        request.setPublicKey(DeviceUtils.getPublicKeyPem());

        Message2 result = null;

        try {
            final Message2 response = sendRequest(request, aStartingTime);

            if (response.getType() != MessageType.RENEW_KEY_RESPONSE) {
                throw new ConnectionException(ConnectionException.ErrorType.INVALID_RESPONSE,
                        "Received an invalid response " + response.getType() + " to RENEW_KEY");
            }

            // The new key is stored before the original request is resent; a null or undecryptable
            // key throws here and the resend is skipped.
            final AgentSettings.SettingsEditor editor = ServiceLocator.getAgentSettings().edit();
            storeSymmetricKey(editor, ((RenewKeyResponse)response).getSymmetricKey());

            // sendRequest records a successful session for every non-error reply, so a renewal
            // followed by a successful resend records two.
            final Message2 retryResponse = sendRequest(aRequestToRetry, aStartingTime);
            retryResponse.execute();
            result = retryResponse;
        } catch (final MissingItemException ex) {
            FileLogger.warnWithThrowable(TAG, ex, "Response message validation failed:" + ex.getMessage());
            recordSessionStatus(false, aStartingTime);
        } catch (final ConnectionException ex) {
            FileLogger.warnWithThrowable(TAG, ex, "Error while sending a message to server, errorType=" + ex.getErrorType());
            recordSessionStatus(false, aStartingTime);
        }

        return result;
    }

    /**
     * Sends the request and handles a potential error response returned by the server.
     *
     * @param aRequest Request sent to the server.
     * @param aStartingTime Time when the connection attempt was started.
     * @return The response for the given request
     *
     * @throws ConnectionException when the server returned an error or the request failed
     */
    private Message2 sendRequest(final AbstractMessage aRequest, final long aStartingTime)
        throws ConnectionException
    {
        final AgentSettings tokenReg = ServiceLocator.getAgentSettings();
        // handleErrorResponse has already thrown for an expired key and for non-retryable errors,
        // so any ERROR reaching the check below is treated as retryable.
        final Message2 response = handleErrorResponse(aRequest);

        if (response.getType() == MessageType.ERROR) {
            final ErrorResponse errorResponse = (ErrorResponse) response;
            // Retry is scheduled through RetryQueryJob
            final int newRetryCount = tokenReg.getRetryCount() + 1;
            // The count only grows here and goes back to zero only after a successful session in
            // recordSessionStatus.
            tokenReg.edit().setRetryCount(newRetryCount).commit();
            FileLogger.debug(TAG, "Received a retryable error. Scheduling retry #" + newRetryCount + ".");
            RetryQueryJob.scheduleRetry();
            if (errorResponse.getErrorCode() == ApiErrorCode.AUTOGENERATION_INCOMPLETE) {
                tokenReg.edit().setAutoGenerationIncomplete(true).commit();
                if (aRequest.getType() == MessageType.QUERY) {
                    // A QUERY still counts as having delivered the pending password token, even
                    // though the server answered with this error.
                    confirmPasswordTokenDelivery(tokenReg);
                }
            } else if (errorResponse.getErrorCode() == ApiErrorCode.MISSING_RESET_PASSWORD_TOKEN) {
                // Going back to INACTIVE makes updatePasswordToken generate and store a new token
                // on the next query.
                tokenReg.edit().setResetPasswordTokenStatus(ActivationState.INACTIVE).commit();
            }

            // No session is recorded on this path; callers record the failure when they catch this
            // exception.
            throw new ConnectionException(ConnectionException.ErrorType.RETRYABLE_ERROR, errorResponse.getErrorMessage());
        } else {
            // These flags are cleared on any non-error reply, including a REGISTER whose
            // registration was denied.
            if (aRequest.getType() == MessageType.QUERY) {
                if (tokenReg.isAutoGenerationIncomplete()) {
                    tokenReg.edit().setAutoGenerationIncomplete(false).commit();
                }
                confirmPasswordTokenDelivery(tokenReg);
            } else if (aRequest.getType() == MessageType.REGISTER) {
                if (tokenReg.isMissingIdentifiers()) {
                    tokenReg.edit().setMissingIdentifiers(false).commit();
                }
            }

            // Also resets the retry count to zero.
            recordSessionStatus(true, aStartingTime);
        }

        return response;
    }

    /**
     * Sets the reset passcode token of a query according to the stored activation state.
     *
     * @param aTokenReg Instance of agent settings.
     * @param aQuery Instance of query message that the token should be stored to.
     */
    private void updatePasswordToken(final AgentSettings aTokenReg, final AuthQuery aQuery) {
        // Acts only on API 26 and later and only in the three management modes below.
        // INACTIVE_WAITING_FOR_ACK leaves the query untouched. Policy and provisioning exceptions
        // are only logged, and query still sends the query.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final ManagementMode managementType = DeviceUtils.getManagementType(context);
                if (managementType == ManagementMode.PROFILE_OWNER
                        || managementType == ManagementMode.DEVICE_OWNER
                        || managementType == ManagementMode.WORK_PROFILE_ON_COD) {
                    final ActivationState oldState = aTokenReg.getResetPasswordTokenStatus();
                    if (oldState == ActivationState.ACTIVE_WAITING_FOR_ACK
                            || oldState == ActivationState.ACTIVE) {
                        // A token is already active or waiting for acknowledgement
                        aQuery.setPasswordToken(null, true);
                    } else if (oldState == ActivationState.INACTIVE) {
                        // Generate a new token and store it to the system
                        final byte[] newToken = DeviceUtils.generateRandomToken();

                        final boolean tokenStored;
                        // Profile owner and work profile modes keep the token in the notification
                        // store; device owner keeps it in the password store.
                        if (managementType == ManagementMode.PROFILE_OWNER || managementType == ManagementMode.WORK_PROFILE_ON_COD) {
                            tokenStored = ServiceLocator.getDevicePolicyCallbacks().setResetPasswordToken(newToken);
                        } else {
                            tokenStored = ServiceLocator.getDevicePolicyController().setResetPasswordToken(newToken);
                        }
                        aQuery.setPasswordToken(newToken, tokenStored);

                        // Wait for the server to acknowledge the token state
                        final ActivationState newState = tokenStored ? ActivationState.ACTIVE_WAITING_FOR_ACK : ActivationState.INACTIVE_WAITING_FOR_ACK;
                        // The state changes only after the store call returns; if it throws, the
                        // state stays INACTIVE and the next query tries again.
                        aTokenReg.edit().setResetPasswordTokenStatus(newState).commit();
                    }
                }
            }
        } catch (final PolicyException2 ex) {
            FileLogger.warnWithThrowable(TAG, ex, "Failed to clear or set password token");
        } catch (final ProvisioningException | PolicyException ex) {
            FileLogger.warnThrowable(TAG, ex);
        }
    }

    /**
     * Completes a pending reset passcode token change after the server has received it.
     *
     * @param aTokenReg Token settings that are going to be updated
     */
    private void confirmPasswordTokenDelivery(final AgentSettings aTokenReg) {
        // Only the modes that updatePasswordToken handles are handled here. INACTIVE_WAITING_FOR_ACK shows
        // the notification that asks the user to activate the stored token.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final ManagementMode managementType = DeviceUtils.getManagementType(context);
            if (managementType == ManagementMode.DEVICE_OWNER
                    || managementType == ManagementMode.PROFILE_OWNER
                    || managementType == ManagementMode.WORK_PROFILE_ON_COD) {
                final ActivationState activationState = aTokenReg.getResetPasswordTokenStatus();
                if (activationState == ActivationState.INACTIVE_WAITING_FOR_ACK) {
                    ServiceLocator.getNotificationHandler().showPasswordResetTokenNotification();
                } else if (activationState == ActivationState.ACTIVE_WAITING_FOR_ACK) {
                    aTokenReg.edit().setResetPasswordTokenStatus(ActivationState.ACTIVE).commit();
                    FileLogger.info(TAG, "Successfully delivered reset passcode token to server");
                }
            }
        }
    }

    /**
     * Sends the request to the server and handles error responses that need local actions.
     *
     * @param aRequest Request that was sent to the server.
     * @return Response received from the server.
     * @throws ConnectionException when the device is roaming, the key has expired or the server
     *                             returned a non-retryable error
     */
    private Message2 handleErrorResponse(final AbstractMessage aRequest) throws ConnectionException {
        Message2 response = new ServerConnection(context, DeviceUtils.getGatewayUrl()).sendMessage(aRequest);

        // A null reply from ServerConnection is treated as a connection refused while roaming.
        if (response == null) {
            throw new ConnectionException(ConnectionException.ErrorType.ROAMING_NOT_ALLOWED,
                    "Device is roaming and connections are not allowed while roaming");
        }

        if (response.getType() == MessageType.ERROR) {
            final ErrorResponse errorResponse = (ErrorResponse) response;
            final AuthErrorType errorType = errorResponse.getErrorType();
            final ApiErrorCode apiErrorCode = errorResponse.getErrorCode();
            // Thrown with its own error type so that sendMessage can renew the key and retry once.
            if (errorType == AuthErrorType.AUTHENTICATION_ERROR
                    && apiErrorCode == ApiErrorCode.AUTH_KEY_EXPIRED) {
                throw new ConnectionException(ConnectionException.ErrorType.AUTH_KEY_EXPIRED,
                        "Authentication key has expired");
            } else if (errorType == AuthErrorType.NON_RETRYABLE_ERROR) {
                if (apiErrorCode == ApiErrorCode.MISSING_IDENTIFIERS) {
                    // Client must register again
                    FileLogger.info(TAG, "Received an error from server indicating that the client does not have valid identifiers and should stop querying");
                    ServiceLocator.getAgentSettings().edit().setMissingIdentifiers(true).setLastConnection(0L).setLastInventoryCollection(0L).commit();
                } else if (apiErrorCode == ApiErrorCode.DUPLICATE_CLIENT) {
                    // This is a duplicate client so we should stop querying
                    FileLogger.info(TAG, "Received an error from the server indicating that the client is duplicate and should stop querying");
                    final String error = errorResponse.getErrorMessage();
                    ServiceLocator.getNotificationHandler().showCustomNotification(0, error);
                    // Settings are cleared before the duplicate flag and zeroed times are written,
                    // so the clear does not wipe them.
                    ServiceLocator.getAgentSettings().clearSettings();
                    ServiceLocator.getAgentSettings().edit().setLastConnection(0L).setLastInventoryCollection(0L).setInvalidClientState(true).commit();
                    // Notice all interested parties and let them handle this
                    final Intent apiUseFailedIntent = new Intent("com.welririo.client.INVALID_CLIENT_STATE");
                    apiUseFailedIntent.putExtra("message", error);
                    // No receiver permission is required for this broadcast.
                    context.sendBroadcast(apiUseFailedIntent, null);
                } else if (apiErrorCode == ApiErrorCode.CLEAR_CLIENT_SETTINGS) {
                    // Server is trying to tell to the client to clear its settings and stop querying
                    FileLogger.info(TAG, "Received an error from server with a request to reset the client settings to defaults and stop querying");
                    ServiceLocator.getPolicyHandler().removeActiveDeployments();
                    ServiceLocator.getAgentSettings().clearSettings();
                }

                throw new ConnectionException(ConnectionException.ErrorType.SERVER_ERROR,
                        "Server returned an error, type=" + errorType + ", code=" + apiErrorCode);
            }
        }

        return response;
    }

    /**
     * Registers the client using the stored registration credentials to the server.
     *
     * @param aTokenReg Current token settings
     */
    private void registerClient(final AgentSettings aTokenReg) {
        // Without an enrollment key nothing is sent and no session is recorded.
        if (aTokenReg.getEnrollmentKey() == null) {
            FileLogger.warn(TAG, "Can't register client, no enrollment key found");
        } else {
            // Starting time is set now for all the following calls
            final long startingTime = new Date().getTime();

            final RegisterRequest request = new RegisterRequest();
            request.setEnrollmentKey(aTokenReg.getEnrollmentKey());
            request.setPublicKey(DeviceUtils.getPublicKeyPem());

            try {
                // Any non-error reply to REGISTER is cast to RegistrationResponse.
                final RegistrationResponse result = (RegistrationResponse) sendRequest(request, startingTime);

                if (result.getStatus() == AccessDecision.ALLOWED) {
                    // The GUID is saved only by the apply inside storeSymmetricKey; if decryption
                    // fails it is not saved and the next send tries to register again.
                    final AgentSettings.SettingsEditor editor = aTokenReg.edit()
                            .setClientGuid(result.getClientGuid());
                    storeSymmetricKey(editor, result.getSymmetricKey());
                } else {
                    // A denied registration stores no GUID, so runConnectionTask sends nothing
                    // afterwards.
                    FileLogger.debug(TAG, "Registration denied, reason: " + result.getDenyReason());
                }
            } catch (final ConnectionException ex) {
                FileLogger.warnWithThrowable(TAG, ex, "Error while sending a REGISTER message to server, errorType=" + ex.getErrorType());
                recordSessionStatus(false, startingTime);
            }
        }
    }
    /**
     * Calculates some statistics of the communication and stores the last connection status.
     *
     * @param aConnectionSuccessful Is the current connection considered a successful connection?
     */
    private void recordSessionStatus(final boolean aConnectionSuccessful, final long aStartingTime) {
        // The connection time saved below is aStartingTime, the start of the attempt, not when it
        // ended.
        FileLogger.debug(TAG, "Saving last connection status, aOperationSuccessful=" + aConnectionSuccessful);

        // Count the successful and failed sessions
        FileLogger.debug(TAG, "Sessions statistics\n"
                + "    Succesfull sessions: " + (aConnectionSuccessful ? ++successfulSessions : successfulSessions) + "\n"
                + "    Failed sessions:   " + (aConnectionSuccessful ? failedSessions : ++failedSessions));

        // Save the time and result of the last connection
        final AgentSettings.SettingsEditor editor = ServiceLocator.getAgentSettings().edit()
                .setLastConnection(aStartingTime)
                .setLastConnectionOk(aConnectionSuccessful);
        // Only a success resets the retry count; a failure keeps the value that sendRequest
        // raised.
        if (aConnectionSuccessful) {
            editor.setRetryCount(0);
        }
        editor.commit();
    }

    /**
     * Sends a message while holding a partial wake lock, registering the client first if needed.
     *
     * @param aMessage Message to be sent
     */
    private Message2 runConnectionTask(final AbstractMessage aMessage) {
        // Stays null when no wake lock is taken, when registration fails, or when sending fails in
        // any way.
        Message2 result = null;

        // Connection will use network, so keep the device awake
        if (WakeLockHolder.getInstance(context).acquireWakeLock(ScreenStateType.PARTIAL)) {
            FileLogger.debug(TAG, "ConnectionTask#doInBackground(), opening connection");
            try {
                final AgentSettings tokenReg = ServiceLocator.getAgentSettings();
                // Registration and sending share the lock, so a second caller sees the GUID stored
                // by the first one instead of registering again.
                synchronized (sessionLock) {
                    if (tokenReg.getClientGuid() == null || tokenReg.isMissingIdentifiers()) {
                        // Client is not yet registered, or the server no longer knows it: register first
                        FileLogger.debug(TAG, "Client not yet registered, registering before sending a " + aMessage.getType() + " message");
                        registerClient(tokenReg);
                    }

                    // Registration could have failed, so check result
                    if (tokenReg.getClientGuid() == null) {
                        FileLogger.warn(TAG, "ConnectionTask#doInBackground(), client registration failed");
                    } else {
                        result = sendMessage(aMessage);

                        if (result == null) {
                            FileLogger.warn(TAG, "ConnectionTask#doInBackground(), got NULL response");
                        } else {
                            FileLogger.debug(TAG, "ConnectionTask#doInBackground(), got response " + result.getType() + " to request " + aMessage.getType());
                            // Let the response know which request it answers
                            result.setReply(aMessage);
                        }
                    }
                }
            } catch (final Exception e) {
                // Catching every Exception keeps the wake lock release below reachable after any
                // failure in the session.
                FileLogger.warnWithThrowable(TAG, e, "Error while running ConnectionTask");
            }
            // Connection ended, release wakelock
            WakeLockHolder.getInstance(context).releaseWakeLock(ScreenStateType.PARTIAL);
        } else {
            FileLogger.debug(TAG, "No wake lock acquired, not connecting to server");
        }

        return result;
    }

    /**
     * Sends a message to the server and handles the response
     *
     * @param aMessage Message to be sent
     */
    private Message2 sendMessage(final AbstractMessage aMessage) {
        FileLogger.debug(TAG, "Sending a " + aMessage.getType() + " message");
        final long startingTime = new Date().getTime();
        Message2 result = null;
        try {
            // Send the request to server, but retry if failure is due to expired key
            final Message2 response = sendRequest(aMessage, startingTime);
            // execute runs only for a non-error reply; if it throws MissingItemException, the
            // reply is dropped and null is returned.
            response.execute();
            result = response;
        } catch (final ConnectionException ex) {
            if (ex.getErrorType() == ConnectionException.ErrorType.AUTH_KEY_EXPIRED) {
                // Key expired, renew and try again
                result = renewKeyAndRetry(aMessage, startingTime);
            } else {
                FileLogger.warnWithThrowable(TAG, ex, "Error while sending a " + aMessage.getType() + " message to server, errorType=" + ex.getErrorType());
                recordSessionStatus(false, startingTime);
            }
        } catch (final MissingItemException ex) {
            FileLogger.warnWithThrowable(TAG, ex, "Response message validation failed:" + ex.getMessage());
            recordSessionStatus(false, startingTime);
        }

        return result;
    }

    /**
     * Decrypts the symmetric key with the client's private key and stores it.
     *
     * @param aCurrentEditor Settings editor containing the current changes.
     * @param aSymmetricKey Base64 encoded, RSA encrypted symmetric key received
     *                        from the server.
     */
    private void storeSymmetricKey(final AgentSettings.SettingsEditor aCurrentEditor,
                                    final String aSymmetricKey) throws ConnectionException {
        // A missing key also clears the stored key, so the previous one is not kept.
        if (aSymmetricKey == null) {
            aCurrentEditor.setSymmetricKey(null).commit();
            throw new ConnectionException(ConnectionException.ErrorType.INVALID_RESPONSE,
                    "Symmetric key in response was empty");
        }

        try {
            byte[] key = Base64.decode(aSymmetricKey);
            final byte[] privateKeyBytes = ServiceLocator.getAgentSettings().getRsaPrivateKey();
            // RSA decryption with OAEP padding; the server must encrypt with the matching public
            // key and the same padding.
            final AsymmetricBlockCipher cipher = new OAEPEncoding(new RSAEngine());
            // PrivateKeyFactory expects DER-encoded PKCS#8 key bytes; bytes it cannot parse end up
            // as IOException.
            cipher.init(false, PrivateKeyFactory.createKey(privateKeyBytes));
            key = cipher.processBlock(key, 0, key.length);

            // The decrypted key is applied together with any changes already in aCurrentEditor,
            // such as a new client GUID.
            aCurrentEditor.setSymmetricKey(key).commit();
        } catch (IOException | InvalidCipherTextException ex) {
            FileLogger.warnWithThrowable(TAG, ex, "Failed to process symmetric key");
            throw new ConnectionException(ConnectionException.ErrorType.OTHER,
                    "Failed to process symmetric key");
        }
    }

    @Override
    public AcknowledgeResponse sendLocation(final LocationReport aData) {
        FileLogger.debug(TAG, "sendLocation()");
        // Each report method below returns null when runConnectionTask fails.
        return (AcknowledgeResponse) runConnectionTask(aData);
    }

    @Override
    public void sendInventory(final Inventory aData) {
        FileLogger.debug(TAG, "sendInventory()");
        // The reply is discarded, so a failure shows only in the log and the stored session
        // status.
        runConnectionTask(aData);
    }

    @Override
    public AcknowledgeResponse reportFileDeploymentStatus(final FileDeploymentStatus aResult) {
        FileLogger.debug(TAG, "reportFileDeploymentStatus()");
        return (AcknowledgeResponse) runConnectionTask(aResult);
    }

    @Override
    public AcknowledgeResponse reportCertificateDeploymentStatus(final CertificateDeploymentStatus aResult) {
        FileLogger.debug(TAG, "reportCertificateDeploymentStatus()");
        return (AcknowledgeResponse) runConnectionTask(aResult);
    }

    @Override
    public AcknowledgeResponse reportSecurityActionStatus(final SecurityActionStatusRequest aReport) {
        FileLogger.debug(TAG, "reportSecurityActionStatus()");
        return (AcknowledgeResponse) runConnectionTask(aReport);
    }

    @Override
    public AcknowledgeResponse reportAppDeploymentStatus(final AppDeploymentStatus aData) {
        FileLogger.debug(TAG, "reportAppDeploymentStatus()");
        return (AcknowledgeResponse) runConnectionTask(aData);
    }

    @Override
    public AcknowledgeResponse reportDeviceStatus(final DeviceStatus aStatus) {
        FileLogger.debug(TAG, "reportDeviceStatus()");
        return (AcknowledgeResponse) runConnectionTask(aStatus);
    }

    @Override
    public Message2 query() {
        FileLogger.debug(TAG, "query()");

        final AuthQuery result = new AuthQuery();

        // Ask the server for a safe key when Knox is not yet activated
        try {
            // The safe key is requested only on an unrooted device that has neither a site
            // identifier nor a registration key; a ProvisioningException leaves the flag unset.
            if (!KnoxActivator.isLicenseActivated() && !RootDetector.isDeviceRooted(ServiceLocator.getStorageHelper())
                    && TextUtils.isEmpty(ServiceLocator.getAgentSettings().getServerGuid())
                    && ServiceLocator.getAgentSettings().getRegistrationKey() == null) {
                result.setSafeKeyRequested(true);
            }
        } catch (final ProvisioningException ex) { }

        final AgentSettings tokenReg = ServiceLocator.getAgentSettings();
        if (tokenReg.isAuthenticationTokenRequired() && TextUtils.isEmpty(tokenReg.getAfwAuthenticationToken())) {
            // Ask for an authentication token when one is required but none is stored
            result.setAuthenticationTokenRequested(true);
        }

        // This may change the stored activation state before sending; if the send fails, the state
        // stays waiting for acknowledgement.
        updatePasswordToken(tokenReg, result);

        final Intent intent = new Intent();
        intent.setAction("com.welririo.client.STARTING_QUERY_ACTION");
        // The broadcast goes out even if no wake lock is taken or the connection later fails.
        context.sendBroadcast(intent);

        return runConnectionTask(result);
    }

    @Override
    public AcknowledgeResponse reportNotificationMessageStatus(final NotificationMessageStatus aStatus) {
        FileLogger.debug(TAG, "reportNotificationMessageStatus()");
        return (AcknowledgeResponse) runConnectionTask(aStatus);
    }

    @Override
    public AcknowledgeResponse reportPolicyDeploymentStatus(final PolicyDeploymentStatus aStatus) {
        FileLogger.debug(TAG, "reportPolicyDeploymentStatus()");
        return (AcknowledgeResponse) runConnectionTask(aStatus);
    }
}
