/*
 * Fills the report's security section from the device policy controller: root detection, admin
 * state, storage encryption, password sufficiency and set state, and the configured password
 * policy values, ending with the SAFE status. Calls that may throw are wrapped one by one. A
 * failing value is logged or marked NOT_SUPPORTED, and the remaining values are still collected.
 */
package app.inventory;

import app.model.FeatureState;
import app.model.ProvisioningException;
import app.model.ServiceLocator;
import app.model.YesNoState;
import device.management.Inventory;
import device.policy.DevicePolicyController2;
import device.policy.PolicyException;
import logging.FileLogger;
import safe.application.KnoxActivator;
import security.root.RootDetector;

final class SecurityInventoryTask implements InventoryTask {
  private static final String TAG = "SecurityInventoryTask";

  /**
   * Copies the password policy limits from the controller to the report one to one. Only the SAFE
   * status is guarded: it becomes NOT_SUPPORTED when KnoxActivator throws ProvisioningException,
   * and otherwise ENABLED or DISABLED.
   */
  private static void reportSecuritySettings(final Inventory report,
      final DevicePolicyController2 passwordStore) {
    report.setPasswordExpirationAge(passwordStore.getExpirationTimeout());
    report.setPasswordHistoryRestriction(passwordStore.getHistoryRestriction());
    report.setPasswordMinLength(passwordStore.getMinLength());
    report.setPasswordMinLetters(passwordStore.getMinLetters());
    report.setPasswordMinLowerCaseLetters(passwordStore.getMinLowerCaseLetters());
    report.setPasswordMinNonLetters(passwordStore.getMinNonLetters());
    report.setPasswordMinNumbers(passwordStore.getMinDigits());
    report.setPasswordMinSymbols(passwordStore.getMinSymbols());
    report.setPasswordMinUpperCaseLetters(passwordStore.getMinUpperCaseLetters());
    report.setPasswordQuality(passwordStore.getQualityRequirement());
    report.setMaxPasswordAttempts(passwordStore.getMaxAttemptsBeforeWipe());
    report.setMaxScreenLockTimeout(passwordStore.getMaximumScreenLockTimeout());
    report.setPasswordComplexity(passwordStore.getRequiredComplexity());

    try {
      report.setSafeStatus(
          KnoxActivator.isEnabled() ? FeatureState.ENABLED : FeatureState.DISABLED);
    } catch (final ProvisioningException e) {
      report.setSafeStatus(FeatureState.NOT_SUPPORTED);
    }
  }

  @Override
  public void collect(final Inventory report) {
    FileLogger.debug(TAG, "Starting security inventory collection...");

    final DevicePolicyController2 passwordStore = ServiceLocator.getDevicePolicyController();

    report.setRooted(RootDetector.isDeviceRooted(ServiceLocator.getStorageHelper()));
    report.setAdministrationEnabled(passwordStore.isAdminActive());
    try {
      // The encryption requirement is three-valued: YES, NO, or NOT_SUPPORTED when the controller
      // throws ProvisioningException.
      report.setStorageEncryptionRequired(
          passwordStore.isStorageEncryptionRequired() ? YesNoState.YES : YesNoState.NO);
    } catch (final ProvisioningException e) {
      report.setStorageEncryptionRequired(YesNoState.NOT_SUPPORTED);
    }
    report.setStorageEncryptionStatus(passwordStore.getStorageEncryptionStatus());

    try {
      // If the controller throws PolicyException, setPasswordSufficient is never called, so this
      // task leaves the field unset.
      final boolean passwordSufficient = passwordStore.isCurrentPasswordSufficient();

      report.setPasswordSufficient(passwordSufficient);
    } catch (final PolicyException e) {
      FileLogger.warn(TAG, "Couldn't retrieve password status");
    }

    try {
      report.setPasswordIsSet(passwordStore.getPasswordSet());
    } catch (final PolicyException e) {
      FileLogger.warn(TAG, "Couldn't retrieve password set state");
    }

    reportSecuritySettings(report, passwordStore);

    FileLogger.debug(TAG, "...finished security inventory collection");
  }
}
