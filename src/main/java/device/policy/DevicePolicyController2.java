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
 * The password setters declare no exception, yet the same-named overrides in this package throw
 * PolicyException undeclared under NORMAL management.
 */
public interface DevicePolicyController2 {
  void attachContext(Context context);

  boolean isValidKey(byte[] bytes);

  boolean verifyKey(byte[] bytes);

  boolean isAdminActive();

  PolicyState getPolicyState();

  List getPolicies();

  PolicyState refreshPolicyState() throws ProvisioningException, PolicyException;

  void setPolicyDescriptor(WallpaperLocation descriptor) throws PolicyException;

  void lockDevice2() throws PolicyException;

  boolean isEnabled();

  void setScreenTimeout(int timeout);

  void installCertificate(String alias, WallpaperLocation localPath) throws PolicyException;

  void installProfile(LauncherModePolicy profile) throws ProvisioningException, PolicyException;

  void setProfileName(String name) throws PolicyException;

  void clearCredentials();

  void unlockKeyStore();

  void enableAdmin() throws ProvisioningException;

  boolean verifySignature(byte[] signature, String data);

  int getPasswordRetryLimit();

  String getDeviceId() throws PolicyException;

  void setNotificationEnabled(boolean enabled) throws ProvisioningException, PolicyException;

  boolean isPackageAllowed(String packageName);

  void setAppPermission(String packageName, int restrict, Set permissions) throws ProvisioningException, PolicyException;

  void setSsoEnabled(String privateWallpaper, boolean enabled) throws PolicyException;

  String getSerialNumber();

  void ensureAdminReady() throws PolicyException;

  /**
   * Overrides in this package return UNKNOWN when the state cannot be determined, rather than
   * throwing.
   */
  PasswordSetState getPasswordSet() throws PolicyException;

  boolean hasPassword() throws PolicyException;

  PasswordQuality getQualityRequirement();

  /**
   * In ComplexityPasswordPolicy, setting a quality also resets any required complexity to NONE.
   */
  void setQualityRequirement(PasswordQuality quality);

  void setMinLetters(int numLetters);

  int getMinLetters();

  void setMinNonLetters(int numNonLetters);

  int getMinNonLetters();

  void setMinUpperCaseLetters(int numUpperCase);

  int getMinUpperCaseLetters();

  void setMinLowerCaseLetters(int numLowerCase);

  int getMinLowerCaseLetters();

  /**
   * A value of 0 clears a requirement. Under NORMAL management the overrides in this package
   * accept 0 only when the current value is already 0.
   */
  void setMaxAttemptsBeforeWipe(int num);

  int getMaxAttemptsBeforeWipe();

  void setMinLength(int newLength);

  int getMinLength();

  void setMinSymbols(int numNonLetters);

  int getMinSymbols();

  void setMinDigits(int minDigits);

  int getMinDigits();

  void setExpirationTimeout(int timeout);

  int getExpirationTimeout();

  /**
   * UNKNOWN is ignored by ComplexityPasswordPolicy. Any other value first clears the quality
   * requirement.
   */
  void setRequiredComplexity(PasswordComplexity complexity);

  PasswordComplexity getRequiredComplexity();

  void setHistoryRestriction(int length);

  int getHistoryRestriction();

  void refreshCache();

  /**
   * The overrides shown pass this value through getPlatformWipeFlags before calling the platform,
   * so it is not handed over unchanged.
   */
  void resetDevice(int platformFlags);

  String hashValue(byte[] bytes);

  boolean isDeviceEncrypted();

  void applyPolicyChanges() throws ProvisioningException, PolicyException;
}
