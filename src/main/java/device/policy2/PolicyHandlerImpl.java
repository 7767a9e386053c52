/*
 * Keeps a deployment database in step with policy work that it hands to a PolicyEnforcer and a
 * PolicyRemover. Deploy and undeploy requests first write an IN_PROGRESS record, then run the
 * enforcer or remover, then save the final status, error details and UTC end time. Saves that
 * leave a status unreported are followed by DeviceUtils.wakeUpForQuery. Launcher policies left
 * WAITING_FOR_PERMISSIONS are serialized into their record, and processPendingDeployments parses
 * and enforces them again once overlay permission exists. For location tracking, the record from
 * the previous enforcement is read before it is overwritten, to decide whether the old provider
 * can be turned off.
 */
package device.policy2;

import android.content.Context;
import android.provider.Settings;

import app.data.DeploymentRecord;

import app.database.DatabaseFactory;
import app.database.ScheduleStore;

import app.message.MessageCodecs;
import app.message.RestrictionException;

import app.model.DeploymentType;
import app.model.LocationProvider;
import app.model.PolicyType;
import app.model.ProcessStatus;
import app.model.ProvisioningException;
import app.model.RestrictionType;
import app.model.ServiceLocator;
import app.model.SettingValue;
import app.model.DeviceUtils;

import app.policy.LocationTrackingPolicy;
import app.policy.PolicyData;
import app.policy.PolicyDataFactory;
import app.policy.UndeploymentPolicy;

import logging.FileLogger;

import safe.application.AppPolicyManager;
import safe.application.KnoxActivator;
import safe.application.RestrictionsManager;
import safe.application.ServiceException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

class PolicyHandlerImpl implements PolicyHandler
{
    /**
     * Used on each call to open the deployment database and to check overlay permission; no
     * database handle is kept between calls.
     */
    private final Context context;
    private final PolicyEnforcer enforcer;
    private final PolicyRemover policyRemover;
    
    public PolicyHandlerImpl(final Context context, final PolicyEnforcer enforcer, final PolicyRemover policyRemover) {
        this.context = context;
        this.enforcer = enforcer;
        this.policyRemover = policyRemover;
    }
    
    /**
     * Runs against the stored record before enforcePolicy overwrites it, because that record
     * still holds the previous provider in its identifier and the previous end time. Only
     * location-tracking records are examined, and the policy data is then cast to
     * LocationTrackingPolicy.
     */
    private void disableOverlappingPolicies(final ScheduleStore scheduleStore, final DeploymentRecord deploymentRecord, final PolicyData policyData) {
        FileLogger.debug("PolicyHandler", "disableOverlappingPolicies(), policy type: " + policyData.getPolicyType());
        switch (deploymentRecord.getType()) {
            case LOCATION_TRACKING_POLICY: {
                FileLogger.debug("PolicyHandler", "disableOverlappingPolicies(), policy type is location tracking -> checking for overlapping policies");
                final LocationTrackingPolicy locationTrackingPolicy = (LocationTrackingPolicy)policyData;
                final String identifier = deploymentRecord.getIdentifier();
                LocationProvider passive;
                // A null or empty identifier, or one equal to the guid, means PASSIVE. Otherwise the
                // identifier must be an integer provider value, or parseInt throws
                // NumberFormatException.
                if (identifier == null || identifier.isEmpty() || deploymentRecord.getGuid().equalsIgnoreCase(identifier)) {
                    passive = LocationProvider.PASSIVE;
                }
                else {
                    passive = LocationProvider.fromValue(Integer.parseInt(identifier));
                }
                // Nothing is disabled when the stored and new providers are equal.
                if (locationTrackingPolicy.getLocationProvider() != passive) {
                    FileLogger.debug("PolicyHandler", "disableOverlappingPolicies(), location provider has changed (old=" + passive + ", new=" + locationTrackingPolicy.getLocationProvider() + ")");
                    final boolean b = false;
                    // Searches completed location-tracking deployments for one whose end time is
                    // later than this record's stored end time. The record itself may be in the
                    // list but never matches, because its end time is not later than itself.
                    // Example: the stored record ended at 10:00 and another completed one ended at
                    // 11:00, so the old provider stays active. If the latest other one ended at
                    // 09:00, the old provider is disabled.
                    final Iterator iterator = scheduleStore.loadByScheduleFilter(PolicyType.LOCATION_TRACKING_POLICY, DeploymentType.DEPLOYMENT, ProcessStatus.COMPLETED).iterator();
                    boolean b2;
                    while (true) {
                        b2 = b;
                        if (!iterator.hasNext()) {
                            break;
                        }
                        if (((DeploymentRecord)iterator.next()).getEndTime().getTimeInMillis() > deploymentRecord.getEndTime().getTimeInMillis()) {
                            b2 = true;
                            break;
                        }
                    }
                    if (b2) {
                        FileLogger.debug("PolicyHandler", "disableOverlappingPolicies(), found newer deployments -> keeping provider active");
                        break;
                    }
                    FileLogger.debug("PolicyHandler", "disableOverlappingPolicies(), did not find newer deployments -> disabling old provider");
                    // The provider disabled is the one parsed from the stored identifier, not the
                    // new policy's provider.
                    ServiceLocator.getLocationTracker().disableTracking(passive);
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Returns false only when a launcher-mode policy waiting for permissions cannot be serialized.
     * Every other type or status returns true and leaves the record untouched. The string stored
     * with setPolicyDataNode is what processPendingDeployments parses back, so this serializer and
     * that parser must agree on format.
     */
    private boolean serializePolicy(final PolicyData policyData, final DeploymentRecord deploymentRecord, final EnforcementResult enforcementResult) {
        switch (policyData.getPolicyType()) {
            default: {
                return true;
            }
            case LAUNCHER_MODE_POLICY: {
                if (enforcementResult.getStatus() != ProcessStatus.WAITING_FOR_PERMISSIONS) {
                    return true;
                }
                FileLogger.debug("PolicyHandler", "Serializing launcher policy");
                try {
                    final String serialized = MessageCodecs.createSerializer().serializeNode(policyData.getData());
                    deploymentRecord.setPolicyDataNode(serialized);
                    FileLogger.debug("PolicyHandler", "Launcher policy serialized" + serialized);
                    return true;
                }
                catch (RestrictionException ex) {
                    FileLogger.errorWithThrowable("PolicyHandler", ex, "Failed to serialize policy");
                    return false;
                }
            }
        }
    }
    
    /**
     * Records a PolicyException outcome and closes the store, so the caller must not use
     * scheduleStore afterwards. The end time set here is what disableOverlappingPolicies later
     * compares against other deployments.
     */
    private void markDeploymentFailed(final ScheduleStore scheduleStore, final DeploymentRecord deploymentRecord, final String errorDescription, final int errorCode) {
        deploymentRecord.setStatus(ProcessStatus.FAILED);
        deploymentRecord.setErrorDescription(errorDescription);
        deploymentRecord.setErrorCode(errorCode);
        deploymentRecord.setCurrentStatusReported(false);
        deploymentRecord.setEndTime(Calendar.getInstance((TimeZone)TimeZone.getTimeZone("UTC")));
        scheduleStore.saveSchedule(deploymentRecord);
        scheduleStore.close();
        DeviceUtils.wakeUpForQuery();
    }
    
    @Override
    public void enforcePolicy(final PolicyData obj) {
        if (obj == null) {
            throw new IllegalArgumentException("aPolicy can't be null!");
        }
        FileLogger.debug("PolicyHandler", "enforcePolicy(), aPolicy=" + obj);
        final ScheduleStore settingsDatabase = DatabaseFactory.createDeploymentDatabase(this.context);
        // An existing record with the same guid is reused and overwritten rather than a new one
        // created. Only a reused record is checked for overlapping location providers, and that
        // check runs before its fields change.
        DeploymentRecord loadDeployment = settingsDatabase.loadByGuid(obj.getGuid());
        if (loadDeployment == null) {
            loadDeployment = new DeploymentRecord();
        }
        else {
            this.disableOverlappingPolicies(settingsDatabase, loadDeployment, obj);
        }
        // The first save stores the IN_PROGRESS state and a UTC timestamp before the enforcer
        // runs.
        loadDeployment.setGuid(obj.getGuid());
        loadDeployment.setDeploymentId(obj.getDeploymentId());
        loadDeployment.setType(obj.getPolicyType());
        loadDeployment.setDeploymentType(DeploymentType.DEPLOYMENT);
        loadDeployment.setTimestamp(Calendar.getInstance((TimeZone)TimeZone.getTimeZone("UTC")));
        loadDeployment.setStatus(ProcessStatus.IN_PROGRESS);
        loadDeployment.setCurrentStatusReported(false);
        settingsDatabase.saveSchedule(loadDeployment);
        DeviceUtils.wakeUpForQuery();
        try {
            final EnforcementResult enforce = this.enforcer.enforce(obj);
            // For restricted policy types the result is not recorded: the record stays
            // IN_PROGRESS, its end time is not updated, and only the store is closed.
            if (!obj.getPolicyType().isRestricted()) {
                // Serialization runs before the save below, so any policy node is saved together
                // with the final status.
                final boolean serializePolicy = this.serializePolicy(obj, loadDeployment, enforce);
                // The enforcement guid is kept as the identifier. disableOverlappingPolicies
                // later reads it as the previous provider.
                loadDeployment.setIdentifier(enforce.getGuid());
                ProcessStatus status;
                // A serialization failure overrides the enforcer's status. For example,
                // WAITING_FOR_PERMISSIONS with launcher data that cannot be serialized is saved as
                // FAILED, so processPendingDeployments never picks it up.
                if (serializePolicy) {
                    status = enforce.getStatus();
                }
                else {
                    status = ProcessStatus.FAILED;
                }
                loadDeployment.setStatus(status);
                loadDeployment.setCurrentStatusReported(false);
                loadDeployment.setEndTime(Calendar.getInstance((TimeZone)TimeZone.getTimeZone("UTC")));
                settingsDatabase.saveSchedule(loadDeployment);
                settingsDatabase.close();
                DeviceUtils.wakeUpForQuery();
            }
            else {
                settingsDatabase.close();
            }
        }
        catch (PolicyException ex) {
            // Only a PolicyException from the enforcer becomes a FAILED record carrying its
            // message and reason code; ADMIN_DISABLED, for example, gives error code 2. Other
            // exceptions propagate.
            this.markDeploymentFailed(settingsDatabase, loadDeployment, ex.getMessage(), ex.getErrorReason().getCode());
        }
    }
    
    @Override
    public void removePolicy(final PolicyType policyType, final String s) {
        // Unlike removePolicyWithData, no record is written and a failure is only logged. The
        // remover takes the guid first and the type second.
        FileLogger.debug("PolicyHandler", "removePolicy(), aType=" + policyType + ", aGuid=" + s);
        try {
            this.policyRemover.removePolicy(s, policyType);
        }
        catch (PolicyException ex) {
            FileLogger.warnWithThrowable("PolicyHandler", ex, "Failed to remove policy, aType=" + policyType + ", aGuid=" + s);
        }
    }
    
    @Override
    public void processPendingDeployments() {
        FileLogger.debug("PolicyHandler", "Processing pending deployments");
        final ScheduleStore settingsDatabase = DatabaseFactory.createDeploymentDatabase(this.context);
        // Only launcher-mode deployments that enforcePolicy left WAITING_FOR_PERMISSIONS are
        // retried.
        final List<DeploymentRecord> loadByScheduleFilter = settingsDatabase.loadByScheduleFilter(PolicyType.LAUNCHER_MODE_POLICY, DeploymentType.DEPLOYMENT, ProcessStatus.WAITING_FOR_PERMISSIONS);
        boolean b = false;
        if (!loadByScheduleFilter.isEmpty()) {
            FileLogger.debug("PolicyHandler", "Found " + loadByScheduleFilter.size() + " pending launcher deployments.");
            // Without overlay permission the records are left unchanged and a notification is
            // shown, so a later call can retry them.
            if (Settings.canDrawOverlays(this.context)) {
                FileLogger.debug("PolicyHandler", "Overlay permission granted, continuing launcher deployment.");
                boolean b2 = false;
                for (final DeploymentRecord deploymentRecord : loadByScheduleFilter) {
                    // The stored node is encoded as UTF-8 and parsed back into PolicyData,
                    // reversing serializePolicy.
                    final ByteArrayInputStream stream = new ByteArrayInputStream(deploymentRecord.getPolicyDataNode().getBytes(StandardCharsets.UTF_8));
                    final PolicyData policyData = PolicyDataFactory.create(MessageCodecs.createParser().parse(stream));
                    try {
                        final EnforcementResult enforce = this.enforcer.enforce(policyData);
                        // Any status other than COMPLETED, including WAITING_FOR_PERMISSIONS
                        // again, becomes a PolicyException, so the record ends FAILED rather than
                        // staying pending.
                        if (enforce.getStatus() != ProcessStatus.COMPLETED) {
                            throw new PolicyException("Launcher enforcement status not COMPLETED. Was: " + enforce.getStatus(), PolicyException.ErrorReason.OTHER);
                        }
                        deploymentRecord.setStatus(ProcessStatus.COMPLETED);
                        b2 = true;
                    }
                    catch (PolicyException ex) {
                        FileLogger.errorWithThrowable("PolicyHandler", ex, "Failed to finalize pending launcher deployment");
                        deploymentRecord.setStatus(ProcessStatus.FAILED);
                        b2 = true;
                        continue;
                    }
                    finally {
                        deploymentRecord.setCurrentStatusReported(false);
                        deploymentRecord.setEndTime(Calendar.getInstance((TimeZone)TimeZone.getTimeZone("UTC")));
                        settingsDatabase.saveSchedule(deploymentRecord);
                    }
                }
                // b2 is true once any record has been processed, so with permission granted and at
                // least one record, a single wake-up follows after the store is closed.
                b = b2;
            }
            else {
                FileLogger.info("PolicyHandler", "Missing overlay permission, requesting...");
                ServiceLocator.getNotificationHandler().showOverlayPermissionNotification();
            }
        }
        settingsDatabase.close();
        if (b) {
            DeviceUtils.wakeUpForQuery();
        }
    }
    
    @Override
    public void removePolicyWithData(final UndeploymentPolicy undeploymentPolicy) {
        if (undeploymentPolicy == null) {
            throw new IllegalArgumentException("aData can't be null!");
        }
        FileLogger.debug("PolicyHandler", "removePolicy(), aData=" + undeploymentPolicy);
        final ScheduleStore settingsDatabase = DatabaseFactory.createDeploymentDatabase(this.context);
        // A fresh UNDEPLOYMENT record is created instead of loading one, and no guid is set on it.
        // It is saved IN_PROGRESS before the remover runs.
        final DeploymentRecord deploymentRecord = new DeploymentRecord();
        deploymentRecord.setDeploymentType(DeploymentType.UNDEPLOYMENT);
        deploymentRecord.setDeploymentId(undeploymentPolicy.getDeploymentId());
        deploymentRecord.setTimestamp(Calendar.getInstance((TimeZone)TimeZone.getTimeZone("UTC")));
        deploymentRecord.setStatus(ProcessStatus.IN_PROGRESS);
        deploymentRecord.setType(undeploymentPolicy.getPolicyType());
        deploymentRecord.setCurrentStatusReported(false);
        settingsDatabase.saveSchedule(deploymentRecord);
        DeviceUtils.wakeUpForQuery();
        try {
            this.policyRemover.removePolicy(undeploymentPolicy.getGuid(), undeploymentPolicy.getPolicyType());
            deploymentRecord.setStatus(ProcessStatus.COMPLETED);
            // On success, stored records under the policy's guid are deleted before this record is
            // saved again as COMPLETED. On failure no delete happens, and this record carries the
            // error.
            settingsDatabase.deleteByGuid(undeploymentPolicy.getGuid());
        }
        catch (PolicyException ex) {
            deploymentRecord.setStatus(ProcessStatus.FAILED);
            deploymentRecord.setErrorDescription(ex.getMessage());
            deploymentRecord.setErrorCode(ex.getErrorReason().getCode());
        }
        deploymentRecord.setCurrentStatusReported(false);
        deploymentRecord.setEndTime(Calendar.getInstance((TimeZone)TimeZone.getTimeZone("UTC")));
        settingsDatabase.saveSchedule(deploymentRecord);
        settingsDatabase.close();
        DeviceUtils.wakeUpForQuery();
    }
    
    @Override
    public void removeActiveDeployments() {
        FileLogger.debug("PolicyHandler", "removeActiveDeployments()");
        final ScheduleStore settingsDatabase = DatabaseFactory.createDeploymentDatabase(this.context);
        // Each DEPLOYMENT record is handled on its own: a PolicyException is logged and the loop
        // moves on. Because deleteByGuid follows the remover, a record whose removal failed stays
        // stored.
        for (final DeploymentRecord deploymentRecord : (List<DeploymentRecord>)settingsDatabase.loadByType(DeploymentType.DEPLOYMENT)) {
            try {
                // Types whose isEnabled returns false are skipped and their records kept.
                if (deploymentRecord.getType().isEnabled()) {
                    FileLogger.debug("PolicyHandler", "removeActiveDeployments(), removing " + deploymentRecord.getType() + " policy (GUID " + deploymentRecord.getGuid() + ")");
                    this.policyRemover.removePolicy(deploymentRecord.getGuid(), deploymentRecord.getType());
                    settingsDatabase.deleteByGuid(deploymentRecord.getGuid());
                }
                else {
                    FileLogger.debug("PolicyHandler", "removeActiveDeployments(), skipping removal as " + deploymentRecord.getType() + " policy (GUID " + deploymentRecord.getGuid() + ") is not removable");
                }
            }
            catch (PolicyException ex) {
                FileLogger.warnWithThrowable("PolicyHandler", ex, "Failed to remove policy with type " + deploymentRecord.getType());
            }
        }
        settingsDatabase.close();
        // Clearing restrictions and app lists runs even if some removals failed, and each of the
        // two blocks below fails independently of the other.
        try {
            FileLogger.debug("PolicyHandler", "removeActiveDeployments(), disabling all restrictions");
            final RestrictionsManager restrictionsManager = KnoxActivator.getRestrictionsManager();
            final RestrictionType[] values = RestrictionType.values();
            // The try wraps the whole loop, so one failing setRestrictionState aborts the rest of
            // it. For example, a failure on the third type leaves all later types unchanged.
            for (int length = values.length, i = 0; i < length; ++i) {
                final RestrictionType restrictionType = values[i];
                if (restrictionType != RestrictionType.UNKNOWN) {
                    restrictionsManager.setRestrictionState(restrictionType, SettingValue.NOT_SET);
                }
            }
        }
        catch (ServiceException | ProvisioningException ex2) {
            FileLogger.warnWithThrowable("PolicyHandler", ex2, "Failed to clear possible remaining restrictions");
        }
        try {
            FileLogger.debug("PolicyHandler", "removeActiveDeployments(), removing all application black/whitelistings");
            final AppPolicyManager appPolicyManager = KnoxActivator.getAppPolicyManager();
            // If clearBlacklist fails, clearWhitelist is skipped as well.
            appPolicyManager.clearBlacklist();
            appPolicyManager.clearWhitelist();
        }
        catch (ServiceException | ProvisioningException ex3) {
            FileLogger.warnWithThrowable("PolicyHandler", ex3, "Failed to clear possible remaining application restrictions");
        }
    }
}
