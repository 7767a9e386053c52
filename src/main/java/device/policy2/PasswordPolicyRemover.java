/*
 * Resets password requirements to their least restrictive values along two paths that differ in
 * where they write and how they fail. removePasswordPolicy writes through the
 * DevicePolicyController2 and lets failures from its setters reach the caller.
 * removePasswordPolicyLegacy writes through DevicePolicyCallbacks and logs and skips
 * ProvisioningException from most single setters. Both gate quality, complexity and per-character
 * minimums by API level, then zero the attempt, timeout, history and expiration limits.
 * PolicyException here is the imported device.policy type, which shadows the class of the same
 * name in this package.
 */
package device.policy2;

import android.os.Build;

import app.model.ManagementMode;
import app.model.PasswordComplexity;
import app.model.PasswordQuality;
import app.model.ProvisioningException;
import app.model.ServiceLocator;

import device.policy.DevicePolicyCallbacks;
import device.policy.DevicePolicyController2;
import device.policy.PolicyException;

import logging.FileLogger;

public class PasswordPolicyRemover implements PasswordPolicyRemovalStrategy
{
    @Override
    public void removePasswordPolicy(final ManagementMode managementMode) throws ProvisioningException, PolicyException {
        FileLogger.debug("PasswordPolicyRemover", "removePasswordPolicy(), removing password policies");
        final DevicePolicyController2 passwordStore = ServiceLocator.getDevicePolicyController();
        // Quality is skipped only on API 31 and above for PROFILE_OWNER and WORK_PROFILE_ON_COD,
        // which then get only the complexity reset below. For example, a profile owner on API 30
        // resets quality, and one on API 31 does not.
        if (Build.VERSION.SDK_INT < 31 || (managementMode != ManagementMode.PROFILE_OWNER && managementMode != ManagementMode.WORK_PROFILE_ON_COD)) {
            passwordStore.setQualityRequirement(PasswordQuality.UNSPECIFIED);
        }
        // On API 30 neither this block nor the per-character minimums run, so quality is the only
        // strength setting reset there.
        if (Build.VERSION.SDK_INT >= 31) {
            passwordStore.setRequiredComplexity(PasswordComplexity.NONE);
        }
        // Per-character minimums are reset only below API 30: API 29 zeroes all seven, and API 30
        // or later zeroes none.
        if (Build.VERSION.SDK_INT < 30) {
            passwordStore.setMinLength(0);
            passwordStore.setMinLetters(0);
            passwordStore.setMinLowerCaseLetters(0);
            passwordStore.setMinUpperCaseLetters(0);
            passwordStore.setMinNonLetters(0);
            passwordStore.setMinDigits(0);
            passwordStore.setMinSymbols(0);
        }
        // These four are zeroed on every API level and in every management mode.
        passwordStore.setMaxAttemptsBeforeWipe(0);
        passwordStore.setScreenTimeout(0);
        passwordStore.setHistoryRestriction(0);
        passwordStore.setExpirationTimeout(0);
        // Only a device owner clears the profile name. A ProvisioningException there is logged and
        // does not fail the method, but other PolicyException failures reach the caller.
        if (managementMode == ManagementMode.DEVICE_OWNER) {
            try {
                passwordStore.setDeviceOwnerLockScreenInfo(null);
            }
            catch (ProvisioningException ex) {
                FileLogger.warnThrowable("PasswordPolicyRemover", ex);
            }
        }
    }
    
    /**
     * Calls made outside a try let ProvisioningException reach the caller: quality, complexity,
     * min length, max attempts and screen timeout. Each of the rest logs only the exception
     * message and moves on, so one failing minimum does not stop the others.
     */
    @Override
    public void removePasswordPolicyLegacy() throws ProvisioningException, PolicyException {
        final DevicePolicyCallbacks notificationStore = ServiceLocator.getDevicePolicyCallbacks();
        // Unlike removePasswordPolicy, this resets quality regardless of management mode or API
        // level.
        notificationStore.setQualityRequirement(PasswordQuality.UNSPECIFIED);
        if (Build.VERSION.SDK_INT >= 31) {
            notificationStore.setRequiredComplexity(PasswordComplexity.NONE);
        }
        if (Build.VERSION.SDK_INT < 30) {
            // setMinLength is outside any try, so a failure here skips the six minimums after it
            // and everything below.
            notificationStore.setMinLength(0);
            try {
                notificationStore.setMinLetters(0);
            }
            catch (ProvisioningException ex) {
                // Only the message is logged, without the stack trace that warnThrowable records
                // in removePasswordPolicy.
                FileLogger.warn("PasswordPolicyRemover", ex.getMessage());
            }
            try {
                notificationStore.setMinLowerCaseLetters(0);
            }
            catch (ProvisioningException ex) {
                FileLogger.warn("PasswordPolicyRemover", ex.getMessage());
            }
            try {
                notificationStore.setMinUpperCaseLetters(0);
            }
            catch (ProvisioningException ex) {
                FileLogger.warn("PasswordPolicyRemover", ex.getMessage());
            }
            try {
                notificationStore.setMinNonLetters(0);
            }
            catch (ProvisioningException ex) {
                FileLogger.warn("PasswordPolicyRemover", ex.getMessage());
            }
            try {
                notificationStore.setMinDigits(0);
            }
            catch (ProvisioningException ex) {
                FileLogger.warn("PasswordPolicyRemover", ex.getMessage());
            }
            try {
                notificationStore.setMinSymbols(0);
            }
            catch (ProvisioningException ex2) {
                FileLogger.warn("PasswordPolicyRemover", ex2.getMessage());
            }
        }
        notificationStore.setMaxAttemptsBeforeWipe(0);
        notificationStore.setScreenTimeout(0);
        // History and expiration resets are best effort: the method still returns normally if
        // either fails with ProvisioningException.
        try {
            notificationStore.setHistoryRestriction(0);
        }
        catch (ProvisioningException ex3) {
            FileLogger.warn("PasswordPolicyRemover", ex3.getMessage());
        }
        try {
            notificationStore.setExpirationTimeout(0);
        }
        catch (ProvisioningException ex4) {
            FileLogger.warn("PasswordPolicyRemover", ex4.getMessage());
        }
    }
}
