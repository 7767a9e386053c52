/*
 * Declares the full device administration contract: enabling and disabling the administrator,
 * storage encryption, wallpaper, launcher and kiosk modes, always-on VPN, reboot, lock and wipe,
 * plus a getter and setter for each password requirement alongside token-based password changes.
 * Complexity and quality requirements are set separately; the same-named methods in
 * ComplexityPasswordPolicy keep only one of the two in force.
 */
package device.policy;

import android.content.Context;

import java.util.List;
import java.util.Set;

import app.model.PasswordComplexity;
import app.model.PasswordQuality;
import app.model.PasswordSetState;
import app.model.PolicyState;
import app.model.ProvisioningException;
import app.model.WallpaperLocation;
import app.policy.LauncherModePolicy;

/**
 * The password setters throw PolicyException when the administrator refuses them; under NORMAL
 * management the Q-level overrides refuse any change.
 */
public interface DevicePolicyController2 {
  /**
   * Takes a Context, while disableAdministrator and isAdminActive take none.
   */
  void enableAdministrator(Context context);

  boolean clearPasswordWithToken(byte[] bytes) throws PolicyException2, PolicyException, ProvisioningException;

  boolean setResetPasswordToken(byte[] bytes) throws PolicyException2, PolicyException, ProvisioningException;

  boolean isStorageEncryptionRequired() throws ProvisioningException;

  PolicyState getStorageEncryptionStatus();

  List<String> getActiveAdminPackages();

  /**
   * Returns a PolicyState, the same type getStorageEncryptionStatus reports.
   */
  PolicyState setStorageEncryptionRequired() throws ProvisioningException, PolicyException;

  void removeWallpaper(WallpaperLocation descriptor) throws PolicyException;

  void rebootDevice() throws PolicyException;

  boolean isResetPasswordTokenActive() throws PolicyException, ProvisioningException;

  void setScreenTimeout(int timeout) throws PolicyException;

  void setWallpaper(String alias, WallpaperLocation localPath) throws PolicyException;

  void setLauncherMode(LauncherModePolicy profile) throws ProvisioningException, PolicyException;

  void setDeviceOwnerLockScreenInfo(String name) throws ProvisioningException, PolicyException;

  void disableAdministrator();

  void clearResetPasswordToken() throws PolicyException2, PolicyException, ProvisioningException;

  void removeLauncherMode() throws ProvisioningException;

  boolean setPasswordWithToken(byte[] signature, String data) throws PolicyException2, PolicyException, ProvisioningException;

  int getMaximumScreenLockTimeout();

  String getAlwaysOnVpnPackage() throws PolicyException;

  void clearKioskModePackages(boolean enabled) throws ProvisioningException, PolicyException;

  boolean setPassword(String password) throws PolicyException2, PolicyException;

  void setKioskMode(String packageName, int restrict, Set<String> permissions) throws ProvisioningException, PolicyException;

  void setAlwaysOnVpnPackage(String privateWallpaper, boolean enabled) throws ProvisioningException, PolicyException;

  String resetPasscode() throws PolicyException2, PolicyException;

  void validateCurrentPassword() throws PolicyException;

  /**
   * In ComplexityPasswordPolicy this yields YES or NO from isCurrentPasswordSufficient when a
   * complexity is required, and otherwise UNKNOWN or the inherited answer.
   */
  PasswordSetState getPasswordSet() throws PolicyException;

  boolean isCurrentPasswordSufficient() throws PolicyException;

  /**
   * UNSPECIFIED is the empty value; PasswordRequirementsQ accepts setQualityRequirement under
   * NORMAL management only when both the request and this getter are UNSPECIFIED.
   */
  PasswordQuality getQualityRequirement();

  void setQualityRequirement(PasswordQuality quality) throws PolicyException;

  void setMinLetters(int numLetters) throws PolicyException;

  /**
   * For this and the other password-requirement int getters, 0 is what PasswordRequirementsQ
   * treats as no requirement when deciding whether a NORMAL-management setter call is a no-op.
   */
  int getMinLetters();

  void setMinNonLetters(int numNonLetters) throws PolicyException;

  int getMinNonLetters();

  void setMinUpperCaseLetters(int numUpperCase) throws PolicyException;

  int getMinUpperCaseLetters();

  void setMinLowerCaseLetters(int numLowerCase) throws PolicyException;

  int getMinLowerCaseLetters();

  void setMaxAttemptsBeforeWipe(int num) throws PolicyException;

  int getMaxAttemptsBeforeWipe();

  void setMinLength(int newLength) throws PolicyException;

  int getMinLength();

  void setMinSymbols(int numNonLetters) throws PolicyException;

  int getMinSymbols();

  void setMinDigits(int minDigits) throws PolicyException;

  int getMinDigits();

  void setExpirationTimeout(int timeout) throws PolicyException;

  int getExpirationTimeout();

  void setRequiredComplexity(PasswordComplexity complexity) throws ProvisioningException, PolicyException;

  /**
   * ComplexityPasswordPolicy maps this from the platform value; a request for UNKNOWN through
   * setRequiredComplexity is ignored there.
   */
  PasswordComplexity getRequiredComplexity();

  void setHistoryRestriction(int length) throws PolicyException;

  int getHistoryRestriction();

  void lockDevice() throws PolicyException;

  /**
   * DeviceResetPolicy's same-named method converts this value with getPlatformWipeFlags before
   * calling the platform.
   */
  void resetDevice(int platformFlags) throws PolicyException, ProvisioningException;

  String resetPasscodeWithToken(byte[] bytes) throws PolicyException2, PolicyException, ProvisioningException;

  boolean isAdminActive();

  void clearLauncherMode() throws ProvisioningException, PolicyException;
}
