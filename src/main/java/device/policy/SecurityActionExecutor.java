/*
 * Runs security actions sent to the device and tracks each one as a DeviceSecurityRecord in the
 * security-action database. executeSecurityAction dispatches on the action type to a private
 * execute method. Most of these methods create a record through buildActionRecord, call a service
 * obtained from ServiceLocator, set COMPLETED or FAILED with a numeric error code, stamp a UTC end
 * time, save, close the database and call DeviceUtils.wakeUpForQuery. Some actions finish later:
 * executeWipe and executeUpdateClient leave their record open for finalizeWipe and
 * finalizeClientUpdate. Log requests and managed-account removal finish in callbacks, which hold
 * the database open until they run.
 */
package device.policy;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dcmglobal.client.testing.R;
import com.google.android.apps.work.dpcsupport.AndroidForWorkAccountSupport;
import com.google.android.apps.work.dpcsupport.RemovalCallback;
import com.welririo.client.admin.AdminReceiver;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import app.data.DeviceSecurityRecord;
import app.database.DeploymentDatabase;
import app.database.DatabaseFactory;
import app.model.DeviceCommand;
import app.model.InstallSource;
import app.model.ManagementMode;
import app.model.ProvisioningException;
import app.model.RestrictionType;
import app.model.ServiceLocator;
import app.model.SettingValue;
import app.model.TaskStatus;
import app.model.DeviceUtils;
import app.payload.ClientUpdatePayload;
import app.payload.LogRequestPayload;
import app.payload.PasscodeResetPayload;
import app.payload.WipePayload;
import logging.FileLogger;
import logging.SendCallback;
import response2.SecurityActionResponse;
import safe.application.KnoxActivator;
import safe.application.ServiceException;

/**
 * Handles tasks that are triggered when receiving a security action
 */

class SecurityActionExecutor implements PolicyEventSink {

    /**
     * The context is kept for database access, string resources, the package manager and
     * broadcasts; every execute method depends on it.
     */
    public SecurityActionExecutor(Context aContext) {
        this.context = aContext;
    }

    /**
     * Saves the new record at once, so it exists even if the action never reaches its final step.
     * Callers keep changing the returned object and must call save again for those changes to
     * persist. The reported flag starts false so the record counts as not yet reported.
     */
    private DeviceSecurityRecord buildActionRecord(DeploymentDatabase aDb, long aSecurityActionId, DeviceCommand aCommand, TaskStatus aStatus) {

        DeviceSecurityRecord record = new DeviceSecurityRecord();
        record.setSecurityActionId(aSecurityActionId);
        record.setType(aCommand);
        record.setStartTime(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
        record.setStatus(aStatus);
        record.setCurrentStatusReported(false);

        aDb.save(record);

        return record;
    }

    /**
     * On PROFILE_OWNER or WORK_PROFILE_ON_COD the callbacks service is asked to lock first, and
     * its failure is swallowed so the controller lock still runs. Only a PolicyException from the
     * controller fails the record, with code 1 and the insufficient-rights text.
     */
    private void executeLock(SecurityActionResponse aAction) {

        if(aAction == null)
            throw new IllegalArgumentException("aAction can't be null!");

        DeploymentDatabase db = DatabaseFactory.createSecurityActionDatabase(context);
        DeviceSecurityRecord record = buildActionRecord(db, aAction.getSecurityActionId(), DeviceCommand.LOCK, TaskStatus.IN_PROGRESS);

        if(DeviceUtils.getManagementType(context).equals(ManagementMode.PROFILE_OWNER) ||
                DeviceUtils.getManagementType(context).equals(ManagementMode.WORK_PROFILE_ON_COD)) {
            try {
                // a work profile is present, so the profile is locked as well
                ServiceLocator.getDevicePolicyCallbacks().lockDevice();
            } catch(ProvisioningException | PolicyException acExcept) {
                // ignored
            }
        }

        try {
            ServiceLocator.getDevicePolicyController().lockDevice();
            record.setStatus(TaskStatus.COMPLETED);
        }
        catch(PolicyException e) {
            record.setStatus(TaskStatus.FAILED);
            record.setErrorDescription(context.getString(R.string.error_lock_insufficient_rights));
            record.setErrorCode(1);
        }

        // The end time is stamped on both paths, after the status is final, and then the record is
        // saved a second time.
        record.setEndTime(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
        db.save(record);
        db.close();

        DeviceUtils.wakeUpForQuery();
    }

    /**
     * Success here means only that the alarm notification was shown. Any exception fails the
     * record with code 2 and the exception's own message.
     */
    private void executePlayAlarmSound(SecurityActionResponse aAction) {

        FileLogger.debug("SecurityActionExecutor", "playAlarmSound()");

        if(aAction == null)
            throw new IllegalArgumentException("aAction can't be null!");

        DeploymentDatabase db = DatabaseFactory.createSecurityActionDatabase(context);
        DeviceSecurityRecord record = buildActionRecord(db, aAction.getSecurityActionId(), DeviceCommand.PLAY_ALARM_SOUND, TaskStatus.IN_PROGRESS);

        try {
            ServiceLocator.getNotificationHandler().showPlayAlarmSoundNotification();
            record.setStatus(TaskStatus.COMPLETED);
        } catch(Exception ex) {
            record.setStatus(TaskStatus.FAILED);
            record.setErrorDescription(ex.getMessage());
            record.setErrorCode(2);
        }

        record.setEndTime(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
        db.save(record);
        db.close();

        DeviceUtils.wakeUpForQuery();
    }

    /**
     * Chooses between asking for a managed work profile and asking for a managed account. The
     * request is sent as an ordered broadcast that carries the action id as deployment_id. In both
     * request cases this method leaves the record IN_PROGRESS; only a failure or an already
     * present work account gives a final status here.
     */
    private void executeAfwEnroll(SecurityActionResponse aAction) {

        DeploymentDatabase db = DatabaseFactory.createSecurityActionDatabase(context);
        ManagementMode managementMode = DeviceUtils.getManagementType(context);
        DeviceSecurityRecord record = buildActionRecord(db, aAction.getSecurityActionId(), DeviceCommand.AFW_ENROLL, TaskStatus.IN_PROGRESS); // save record in deploymentDB to later set timestamp

        // enroll only if account is not created
        boolean workAccountPresent = DeviceUtils.hasWorkAccount(context);

        // The profile branch needs FEATURE_MANAGED_USERS and none of the three managed modes. For
        // example, an unmanaged device with that feature takes the profile branch, while a
        // DEVICE_OWNER device always falls to the account branch.
        if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MANAGED_USERS) &&
                !managementMode.equals(ManagementMode.DEVICE_OWNER) &&
                    !managementMode.equals(ManagementMode.PROFILE_OWNER) &&
                    !managementMode.equals(ManagementMode.WORK_PROFILE_ON_COD)) {
            // we can set up a profile owner
            if(! DeviceUtils.isProvisioningAllowed(context, DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE)) {
                // it is not possible to set up a work profile at this time
                record.setStatus(TaskStatus.FAILED);
                // Code 4 is used only when profile provisioning is currently not allowed. No
                // broadcast is sent, and the end time stays unset.
                record.setErrorCode(4);
                record.setErrorDescription(context.getString(R.string.error_afw_provisioning_not_allowed));
            } else {
                ServiceLocator.getNotificationHandler().showProvisionManagedProfileNotification(record.getSecurityActionId());
                Intent createProfileIntent = new Intent("com.welririo.client.AFW_ENROLL_ACTION");
                createProfileIntent.putExtra("deployment_id", record.getSecurityActionId());
                // provisioning_type 1 marks a work-profile request; the account branch below sends
                // 2.
                createProfileIntent.putExtra("provisioning_type", 1);
                context.sendOrderedBroadcast(createProfileIntent, null);
            }
        } else {
            // workAccountPresent matters only on this branch. An existing account completes the
            // record at once instead of sending another request.
            if(!workAccountPresent) {
                ServiceLocator.getNotificationHandler().showProvisionManagedAccountNotification(record.getSecurityActionId());
                Intent createProfileIntent = new Intent("com.welririo.client.AFW_ENROLL_ACTION");
                createProfileIntent.putExtra("provisioning_type", 2);
                createProfileIntent.putExtra("deployment_id", record.getSecurityActionId());
                context.sendOrderedBroadcast(createProfileIntent, null);
            } else {
                record.setStatus(TaskStatus.COMPLETED);
                record.setEndTime(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
            }
        }

        db.save(record);
        db.close();

        DeviceUtils.wakeUpForQuery();
    }

    /**
     * Asks the policy controller to reboot the device. The record changes only when rebootDevice
     * throws.
     */
    private void executeReboot(SecurityActionResponse aAction) {

        FileLogger.debug("SecurityActionExecutor", "rebootDevice()");

        if(aAction == null)
            throw new IllegalArgumentException("aAction can't be null!");

        DeploymentDatabase db = DatabaseFactory.createSecurityActionDatabase(context);
        DeviceSecurityRecord record = buildActionRecord(db, aAction.getSecurityActionId(), DeviceCommand.REBOOT, TaskStatus.IN_PROGRESS);

        try {
            ServiceLocator.getDevicePolicyController().rebootDevice();
        } catch(Exception ex) {
            // Any exception is logged and recorded with code 5, and only this failure path saves
            // the record again and calls wakeUpForQuery.
            FileLogger.warnThrowable("SecurityActionExecutor", ex);
            record.setStatus(TaskStatus.FAILED);
            record.setErrorDescription(ex.getMessage());
            record.setErrorCode(5);

            record.setEndTime(Calendar.getInstance(TimeZone.getTimeZone("UTC")));

            db.save(record);

            DeviceUtils.wakeUpForQuery();
        }

        // Closed on both paths; on the failure path the save has already happened above.
        db.close();

        // on success the record is left in progress
    }

    /**
     * Removes the managed account through AndroidForWorkAccountSupport only when the device is
     * DEVICE_OWNER, PROFILE_OWNER or WORK_PROFILE_ON_COD and a work account exists. In that case
     * the database stays open after this method returns, and the callback saves and closes it. Any
     * other case fails synchronously with code 7.
     */
    private void executeRemoveManagedAccount(SecurityActionResponse aAction) {
        DeploymentDatabase db = DatabaseFactory.createSecurityActionDatabase(context);

        ManagementMode managementMode = DeviceUtils.getManagementType(context);

        DeviceSecurityRecord record = buildActionRecord(db, aAction.getSecurityActionId(), DeviceCommand.REMOVE_MANAGED_ACCOUNT, TaskStatus.IN_PROGRESS); // save record in deploymentDB to later set timestamp

        boolean workAccountPresent = DeviceUtils.hasWorkAccount(context);

        if((managementMode.equals(ManagementMode.DEVICE_OWNER) ||
                managementMode.equals(ManagementMode.PROFILE_OWNER) ||
                managementMode.equals(ManagementMode.WORK_PROFILE_ON_COD)) && workAccountPresent) {
            // The admin component from AdminReceiver identifies this app's device administrator to
            // the support library.
            AndroidForWorkAccountSupport afwSetup = new AndroidForWorkAccountSupport(context,
                    AdminReceiver.getComponentName(context));

            // Exactly one of onSuccess() or onError() is expected per request. Each finishes through
            // finishRemoval, which closes db once.
            afwSetup.removeAndroidForWorkAccount(new RemovalCallback() {

                @Override
                public void onSuccess() {
                    FileLogger.debug("SecurityActionExecutor",
                            "Successfully removed managed Google Play account");
                    record.setStatus(TaskStatus.COMPLETED);

                    finishRemoval(record);
                }

                @Override
                public void onError(RemovalCallback.RemovalError error) {
                    FileLogger.error("SecurityActionExecutor",
                            "Error while removing managed Google Play account: " + error.toString());
                    record.setStatus(TaskStatus.FAILED);
                    // Code 8 is a removal error from the library, and the error's toString text
                    // becomes the description.
                    record.setErrorCode(8);
                    record.setErrorDescription(error.toString());

                    finishRemoval(record);
                }

                // Both callbacks use db and record from the enclosing method, and this is the only
                // place the removal path closes db. The reported flag is reset again so the final
                // status counts as unreported.
                private void finishRemoval(DeviceSecurityRecord record) {
                    record.setCurrentStatusReported(false);
                    record.setEndTime(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
                    db.save(record);
                    db.close();

                    DeviceUtils.wakeUpForQuery();
                }

            });
        } else {                            // not managed or no account present
            FileLogger.warn("SecurityActionExecutor",
                    "Unable to remove managed Google Play account, managementType: " + managementMode +
                            ", account created: " + workAccountPresent);
            // Code 7 covers both an unmanaged device and a missing account; the warning logged
            // above tells them apart.
            record.setStatus(TaskStatus.FAILED);
            record.setErrorCode(7);
            record.setErrorDescription(context.getString(R.string.error_afw_no_account));

            record.setCurrentStatusReported(false);
            record.setEndTime(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
            db.save(record);
            db.close();

            DeviceUtils.wakeUpForQuery();
        }

    }

    /**
     * aProfilePassword selects a profile or a device passcode reset, and it must match the
     * management mode. A mismatch is thrown as ProvisioningException and recorded with code 2,
     * using the custom-error string. In a matching case the value returned by the reset call is
     * stored as the record's new passcode, then the device is locked.
     */
    private void executeResetPasscode(SecurityActionResponse aAction, boolean aProfilePassword) {

        DeploymentDatabase db = DatabaseFactory.createSecurityActionDatabase(context);
        DeviceSecurityRecord record = buildActionRecord(db, aAction.getSecurityActionId(), aProfilePassword ? DeviceCommand.RESET_PROFILE_PASSCODE :
                DeviceCommand.RESET_PASSCODE, TaskStatus.IN_PROGRESS);
        ManagementMode managementType = DeviceUtils.getManagementType(context);
        // For example, DEVICE_OWNER with aProfilePassword false and PROFILE_OWNER with true are
        // accepted, while NORMAL with true or WORK_PROFILE_ON_COD with false are rejected.
        boolean doProfileOwner =
                managementType == ManagementMode.PROFILE_OWNER
                        || managementType == ManagementMode.WORK_PROFILE_ON_COD;

        try {

            if(aProfilePassword && !doProfileOwner) {
                // trying to reset a profile passcode on a non-profile owner
                throw new ProvisioningException(context.getString(R.string.error_not_profile_owner));
            } else if(! aProfilePassword && doProfileOwner) {
                // trying to set a device passcode on a profile owner
                throw new ProvisioningException(context.getString(R.string.error_profile_owner_device_passcode_reset));
            } else {
                // we've got a case that is sane
                DevicePolicyController2 controller = ServiceLocator.getDevicePolicyController();
                // The action's payload must be a PasscodeResetPayload. Its getPasscode value is
                // passed only to the token-based calls.
                PasscodeResetPayload payload = (PasscodeResetPayload)aAction.getSecurityAction();
                if(aProfilePassword) {
                    // On API 26 and above, the hashed payload passcode is stored. Below that,
                    // resetPasscode() is stored instead.
                    if(Build.VERSION.SDK_INT >= 26) {
                        record.setNewPasscode(ServiceLocator.getDevicePolicyCallbacks().resetPasscodeWithToken(payload.getPasscode()));
                    } else {
                        record.setNewPasscode(ServiceLocator.getDevicePolicyCallbacks().resetPasscode());
                    }
                } else {
                    // A device passcode uses the token call only on API 26 or higher and only when
                    // the device is managed at all. A NORMAL device uses resetPasscode() on every
                    // API level.
                    if(Build.VERSION.SDK_INT >= 26 && managementType != ManagementMode.NORMAL) {
                        record.setNewPasscode(controller.resetPasscodeWithToken((payload.getPasscode())));
                    } else {
                        record.setNewPasscode(controller.resetPasscode());
                    }
                }
                // Status is set before lockDevice(). If that call throws, the catch blocks
                // overwrite it with FAILED, while the new passcode value stays on the record.
                record.setStatus(TaskStatus.COMPLETED);
                controller.lockDevice();
            }

        } catch(PolicyException2 ex) {
            // PolicyException2 keeps its own message with code 2. A PolicyException below gets
            // code 1 with a fixed insufficient-rights text instead.
            record.setStatus(TaskStatus.FAILED);
            record.setErrorDescription(ex.getMessage());
            record.setErrorCode(2);
        } catch(PolicyException e) {
            record.setStatus(TaskStatus.FAILED);
            record.setErrorDescription(context.getString(R.string.error_reset_passcode_insufficient_rights));
            record.setErrorCode(1);
        } catch(ProvisioningException e) {
            record.setStatus(TaskStatus.FAILED);
            record.setErrorDescription(context.getString(R.string.error_reset_passcode_custom_error, e.getMessage()));
            record.setErrorCode(2);
        }

        record.setEndTime(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
        db.save(record);
        db.close();

        DeviceUtils.wakeUpForQuery();
    }

    /**
     * Owns the database and record for one log request. The constructor opens the store and saves
     * an IN_PROGRESS REQUEST_LOGS record, and the store stays open until onSuccess or onFailure
     * writes the final status. It reaches the enclosing instance through the static
     * createActionRecord and getContext helpers.
     */
    private class RequestLogsCallback implements SendCallback {

        private final DeploymentDatabase store;
        private final DeviceSecurityRecord record;

        RequestLogsCallback(SecurityActionResponse aAction) {

            this.store = DatabaseFactory.createSecurityActionDatabase(getContext(SecurityActionExecutor.this));
            this.record = createActionRecord(SecurityActionExecutor.this, this.store, aAction.getSecurityActionId(), DeviceCommand.REQUEST_LOGS, TaskStatus.IN_PROGRESS);
        }

        /**
         * Closes the store, so only one terminal callback may run per instance.
         */
        private void finishRequest() {

            record.setEndTime(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
            store.save(record);
            store.close();

            DeviceUtils.wakeUpForQuery();
        }

        @Override
        public void onSuccess() {
            record.setStatus(TaskStatus.COMPLETED);

            finishRequest();
        }

        @Override
        public void onFailure(String message) {
            record.setStatus(TaskStatus.FAILED);
            record.setErrorDescription(message);
            // Code 6 marks a failed log send, and the sender's message becomes the description.
            record.setErrorCode(6);

            finishRequest();
        }

    }

    /**
     * This method saves nothing itself. The record is created inside the RequestLogsCallback
     * constructor, before send() is called, and the payload's from and to dates bound the logs
     * that are sent.
     */
    private void executeRequestLogs(SecurityActionResponse aAction) {

        FileLogger.debug("SecurityActionExecutor", "sendLogs()");

        if(aAction == null)
            throw new IllegalArgumentException("aAction can't be null!");

        LogRequestPayload request = (LogRequestPayload) aAction.getSecurityAction();
        ServiceLocator.getLogSender().send(request.getFromDate(), request.getToDate(), new RequestLogsCallback(aAction));
    }

    /**
     * Records the action under its own type, so UNENROLL and UNENROLL_MAIN_PROFILE stay distinct,
     * and starts at ACCEPTED_BY_DEVICE. A failure stores the exception's detail and its ErrorCode
     * number instead of a fixed code, for example 100 when WiFi removal fails.
     */
    private void executeUnenroll(SecurityActionResponse aAction) {

        if(aAction == null)
            throw new IllegalArgumentException("aAction can't be null!");

        DeploymentDatabase db = DatabaseFactory.createSecurityActionDatabase(context);
        DeviceSecurityRecord record = buildActionRecord(db, aAction.getSecurityActionId(), aAction.getSecurityActionType(),
                TaskStatus.ACCEPTED_BY_DEVICE);

        try {
            ServiceLocator.getPolicyAction().startUnenrollment();
            record.setStatus(TaskStatus.COMPLETED);
        }
        catch(UnenrollmentException unenrollExc) {
            record.setStatus(TaskStatus.FAILED);
            record.setErrorDescription(unenrollExc.getDetail());
            record.setErrorCode(unenrollExc.getCode());
        }

        record.setEndTime(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
        db.save(record);
        db.close();

        DeviceUtils.wakeUpForQuery();
    }

    /**
     * The UPDATE_CLIENT record is saved and the database closed before the installation is
     * suggested. The payload supplies the download URL and the checksum passed to the app
     * deployer.
     */
    private void executeUpdateClient(SecurityActionResponse aAction) {

        FileLogger.debug("SecurityActionExecutor", "updateClient()");

        if(aAction == null)
            throw new IllegalArgumentException("aAction can't be null!");

        ClientUpdatePayload clientUpdatePayload = (ClientUpdatePayload)aAction.getSecurityAction();

        DeploymentDatabase db = DatabaseFactory.createSecurityActionDatabase(context);
        // The record stays IN_PROGRESS. finalizeClientUpdate() later completes every IN_PROGRESS UPDATE_CLIENT
        // record.
        buildActionRecord(db, aAction.getSecurityActionId(), DeviceCommand.UPDATE_CLIENT, TaskStatus.IN_PROGRESS);
        db.close();

        // The package to install is this client's own package, labelled with the app_name string
        // and tagged with InstallSource.CLIENT_UPDATE.
        ServiceLocator.getAppDeployer().suggestApplicationInstallation(
                "com.dcmglobal.client.testing",
                context.getString(R.string.app_name),
                null,
                0L,
                InstallSource.CLIENT_UPDATE,
                clientUpdatePayload.getDownloadUrl(),
                false,
                null,
                clientUpdatePayload.getChecksum(),
                null,
                true);

    }

    /**
     * No wipe happens here. The payload flags are stored with status ACCEPTED_BY_DEVICE so that
     * finalizeWipe can read them back by action id. Saving them here is required for that lookup.
     */
    private void executeWipe(SecurityActionResponse aAction) {

        if(aAction == null)
            throw new IllegalArgumentException("aAction can't be null!");

        DeploymentDatabase db = DatabaseFactory.createSecurityActionDatabase(context);
        DeviceSecurityRecord record = buildActionRecord(db, aAction.getSecurityActionId(), DeviceCommand.WIPE, TaskStatus.ACCEPTED_BY_DEVICE);

        WipePayload wipePayload = (WipePayload)aAction.getSecurityAction();

        // The flags are stored exactly as the payload gives them; finalizeWipe later passes them
        // to resetDevice unchanged.
        record.setFlags(wipePayload.getFlags());

        db.save(record);
        db.close();

        DeviceUtils.wakeUpForQuery();
    }


    /**
     * Finalizes the unenrollment.
     */
    @Override
    public void finalizeUnenrollment(DeviceCommand aCommand) {
        FileLogger.debug("SecurityActionExecutor", "finalizeUnenrollment()");

        ServiceLocator.getPolicyAction().finalizeUnenrollment(aCommand);
    }

    /**
     * Finalizes the wipe action.
     */
    @Override
    public void finalizeWipe(long aSecurityActionId) {
        FileLogger.debug("SecurityActionExecutor", "finalizeWipe(), aSecurityActionId=" + aSecurityActionId);

        try {
            // Factory reset is allowed before the reset is attempted. If that manager is
            // unavailable, the exception is only logged at debug level and the wipe still goes
            // ahead.
            KnoxActivator.getRestrictionsManager().setRestrictionState(RestrictionType.FACTORY_RESET, SettingValue.ALLOW);
        } catch(ProvisioningException | ServiceException aExcept) {
            FileLogger.debugWithThrowable("SecurityActionExecutor", aExcept, "KNOX not supported or enabled");
        }

        DeploymentDatabase db = DatabaseFactory.createSecurityActionDatabase(context);
        // executeWipe must already have saved a record for this id, because its flags are read
        // below and the same object is updated on failure.
        DeviceSecurityRecord record = db.findBySecurityActionId(aSecurityActionId);

        try {
            // Only PROFILE_OWNER resets through the callbacks service; every other mode,
            // WORK_PROFILE_ON_COD included, goes to the policy controller.
            if (ManagementMode.PROFILE_OWNER.equals(DeviceUtils.getManagementType(ServiceLocator
                        .getContext()))) {
                ServiceLocator.getDevicePolicyCallbacks().resetDevice(record.getFlags());
            } else {
                ServiceLocator.getDevicePolicyController().resetDevice(record.getFlags());
            }
        }
        catch(PolicyException | ProvisioningException exc) {
            // On success nothing is saved, so the record stays ACCEPTED_BY_DEVICE. On failure it
            // gets code 1, an end time and the reported flag cleared, and the finally block closes
            // the database on both paths.
            record.setStatus(TaskStatus.FAILED);
            record.setErrorDescription(exc.getMessage());
            record.setErrorCode(1);
            record.setEndTime(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
            record.setCurrentStatusReported(false);
            db.save(record);

            DeviceUtils.wakeUpForQuery();
        } finally {
            db.close();
        }
    }

    /**
     * Marks pending client updates as completed and returns whether any were completed.
     */
    @Override
    public boolean finalizeClientUpdate() {
        FileLogger.debug("SecurityActionExecutor", "finalizeClientUpdate()");

        DeploymentDatabase db = DatabaseFactory.createSecurityActionDatabase(context);

        boolean completed = false;

        // Completes every pending UPDATE_CLIENT record, not just the latest. For example, two
        // pending updates both become COMPLETED and the method returns true; with none pending the
        // loop is skipped and it returns false.
        List<DeviceSecurityRecord> recs = db.query(DeviceCommand.UPDATE_CLIENT, TaskStatus.IN_PROGRESS);

        for(DeviceSecurityRecord rec : recs) {

            rec.setStatus(TaskStatus.COMPLETED);
            rec.setEndTime(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
            rec.setCurrentStatusReported(false);

            db.save(rec);

            completed = true;

        }

        db.close();

        FileLogger.debug("SecurityActionExecutor", "finalizeClientUpdate(), completed=" + completed);

        return completed;
    }

    /**
     * UNENROLL_MAIN_PROFILE and UNENROLL share executeUnenroll, and both passcode types share
     * executeResetPasscode with a boolean that tells them apart. Unknown types are only logged,
     * with no record created. aAction must not be null here, because its type is read before any
     * null check in the execute methods.
     */
    @Override
    public void executeSecurityAction(SecurityActionResponse aAction) {
        switch(aAction.getSecurityActionType()) {
            case UNENROLL_MAIN_PROFILE:
            case UNENROLL:
                executeUnenroll(aAction);
                break;
            case LOCK:
                executeLock(aAction);
                break;
            case WIPE:
                executeWipe(aAction);
                break;
            case RESET_PASSCODE:
                executeResetPasscode(aAction, false);
                break;
            case RESET_PROFILE_PASSCODE:
                executeResetPasscode(aAction, true);
                break;
            case PLAY_ALARM_SOUND:
                executePlayAlarmSound(aAction);
                break;
            case AFW_ENROLL:
                executeAfwEnroll(aAction);
                break;
            case REBOOT:
                executeReboot(aAction);
                break;
            case REQUEST_LOGS:
                executeRequestLogs(aAction);
                break;
            case UPDATE_CLIENT:
                executeUpdateClient(aAction);
                break;
          case REMOVE_MANAGED_ACCOUNT:
                executeRemoveManagedAccount(aAction);
                break;

            default:
                FileLogger.warn("SecurityActionExecutor", "Unrecognized security action type: " + aAction.getSecurityActionType());
                break;
        }
    }

    /**
     * Forwards to buildActionRecord on the given instance; RequestLogsCallback's constructor uses
     * it to create its record.
     */
    static DeviceSecurityRecord createActionRecord(SecurityActionExecutor aThis, DeploymentDatabase aDb, long aSecurityActionId, DeviceCommand aCommand, TaskStatus aStatus) {
        return aThis.buildActionRecord(aDb, aSecurityActionId, aCommand, aStatus);
    }

    /**
     * Gives RequestLogsCallback the executor's context so it can open its own database.
     */
    static Context getContext(SecurityActionExecutor aThis) {
        return aThis.context;
    }

    /**
     * Set once in the constructor and shared by every execute and finalize method.
     */
    private final Context context;
}
