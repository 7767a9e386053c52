/*
 * Declares write-only password operations with no getters: requirement setters, reset-password
 * token handling, password setting and resetting, locking and wiping. The token and
 * password-setting methods also declare PolicyException2.
 */
package device.policy;

import app.model.PasswordComplexity;
import app.model.PasswordQuality;
import app.model.ProvisioningException;

/**
 * This is a narrower subset of the policy operations. Unlike DevicePolicyController2 it offers
 * setOwnerName, and it lacks setDeviceOwnerLockScreenInfo.
 */
public interface DevicePolicyCallbacks {
  boolean clearPasswordWithToken(byte[] bytes) throws PolicyException2, PolicyException, ProvisioningException;

  boolean setResetPasswordToken(byte[] bytes) throws PolicyException2, PolicyException, ProvisioningException;

  boolean isResetPasswordTokenActive() throws PolicyException, ProvisioningException;

  /**
   * Unlike their DevicePolicyController2 counterparts, the minimum-count setters from here through
   * setMinDigits also declare ProvisioningException; setMinLength, setMaxAttemptsBeforeWipe and
   * setQualityRequirement do not.
   */
  void setMinLetters(int numLetters) throws ProvisioningException, PolicyException;

  void setMinNonLetters(int numNonLetters) throws ProvisioningException, PolicyException;

  void setMinUpperCaseLetters(int numUpperCase) throws ProvisioningException, PolicyException;

  void setMinLowerCaseLetters(int numLowerCase) throws ProvisioningException, PolicyException;

  /**
   * The parameter named numNonLetters sets the minimum symbol count, matching setMinSymbols in
   * PasswordRequirementsQ.
   */
  void setMinSymbols(int numNonLetters) throws ProvisioningException, PolicyException;

  void setMinDigits(int minDigits) throws ProvisioningException, PolicyException;

  void setQualityRequirement(PasswordQuality quality) throws PolicyException;

  void setMaxAttemptsBeforeWipe(int num) throws PolicyException;

  void setMinLength(int newLength) throws PolicyException;

  /**
   * setExpirationTimeout, setHistoryRestriction and lockDevice likewise add ProvisioningException
   * compared with DevicePolicyController2.
   */
  void setExpirationTimeout(int timeout) throws ProvisioningException, PolicyException;

  void setHistoryRestriction(int length) throws ProvisioningException, PolicyException;

  void setScreenTimeout(int timeout) throws PolicyException;

  void clearResetPasswordToken() throws PolicyException2, PolicyException, ProvisioningException;

  String resetPasscode() throws PolicyException2, PolicyException;

  boolean setPasswordWithToken(byte[] signature, String data) throws PolicyException2, PolicyException, ProvisioningException;

  void validateCurrentPassword() throws PolicyException;

  void setRequiredComplexity(PasswordComplexity complexity) throws ProvisioningException, PolicyException;

  void lockDevice() throws ProvisioningException, PolicyException;

  boolean setPassword(String password) throws PolicyException2, PolicyException;

  void setOwnerName(String name) throws ProvisioningException, PolicyException;

  String resetPasscodeWithToken(byte[] str) throws PolicyException2, PolicyException, ProvisioningException;

  /**
   * The same-named DeviceResetPolicy method maps its argument through getPlatformWipeFlags before
   * wiping, and that mapping tests the argument for EuiccWipeFlag.SILENTLY.
   */
  void resetDevice(int platformFlags) throws PolicyException, ProvisioningException;
}
