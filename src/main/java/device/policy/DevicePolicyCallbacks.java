package device.policy;

import app.model.PasswordComplexity;
import app.model.PasswordQuality;

/**
 * This is a narrower subset of the policy operations. It offers setOwnerName, while
 * DevicePolicyController2 has setProfileName instead.
 */
public interface DevicePolicyCallbacks {
  boolean isValidKey(byte[] bytes);

  boolean verifyKey(byte[] bytes);

  boolean isEnabled();

  void setMinLetters(int numLetters);

  void setMinNonLetters(int numNonLetters);

  void setMinUpperCaseLetters(int numUpperCase);

  void setMinLowerCaseLetters(int numLowerCase);

  void setMinSymbols(int numNonLetters);

  void setMinDigits(int minDigits);

  /**
   * On the Q-level controllers this throws under NORMAL management unless both the request and the
   * current value are UNSPECIFIED.
   */
  void setQualityRequirement(PasswordQuality quality);

  void setMaxAttemptsBeforeWipe(int num);

  void setMinLength(int newLength);

  void setExpirationTimeout(int timeout);

  void setHistoryRestriction(int length);

  void setScreenTimeout(int timeout);

  void unlockKeyStore();

  String getSerialNumber();

  boolean verifySignature(byte[] signature, String data);

  void ensureAdminReady() throws PolicyException;

  void setRequiredComplexity(PasswordComplexity complexity);

  void refreshCache();

  boolean isPackageAllowed(String packageName);

  void setOwnerName(String name) throws PolicyException;

  String hashValue(byte[] str);

  /**
   * The shown implementation maps these flags before wiping.
   */
  void resetDevice(int platformFlags);
}
