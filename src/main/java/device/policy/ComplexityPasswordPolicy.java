/*
 * Reads and sets the platform's required password complexity and keeps it exclusive with the
 * quality requirement: setting complexity first clears any quality requirement, and setting
 * quality first clears any complexity. getPasswordSet answers from the complexity check when a
 * complexity is required, and otherwise falls back to the inherited answer except for profile
 * owners. Platform security exceptions are rethrown as PolicyException.
 */
package device.policy;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import app.model.DeviceUtils;
import app.model.ManagementMode;
import app.model.PasswordComplexity;
import app.model.PasswordQuality;
import app.model.PasswordSetState;
import logging.FileLogger;
import lombok.SneakyThrows;

class ComplexityPasswordPolicy extends PasswordRequirementsQ {
  ComplexityPasswordPolicy(Context context, DevicePolicyController.AdminType adminType) {
    super(context, adminType);
  }

  @Override
  public PasswordComplexity getRequiredComplexity() {
    String method = "getRequiredPasswordComplexity()";
    FileLogger.verbose(tag, method);
    return PasswordComplexity.fromPlatformValue(devicePolicyManager.getRequiredPasswordComplexity());
  }

  @Override
  public PasswordSetState getPasswordSet() throws PolicyException {
    String method = "getPasswordSet()";
    FileLogger.verbose(tag, method);

    PasswordSetState state = PasswordSetState.UNKNOWN;
    try {
      PasswordComplexity complexity = getRequiredComplexity();
      // Only a real complexity requirement makes the sufficiency check meaningful here; with NONE
      // or UNKNOWN the state stays UNKNOWN so the fallback below can decide.
      if (complexity == PasswordComplexity.UNKNOWN || complexity == PasswordComplexity.NONE) {
        state = PasswordSetState.UNKNOWN;
      } else {
        state = isCurrentPasswordSufficient() ? PasswordSetState.YES : PasswordSetState.NO;
      }

      // Example: complexity NONE on a device owner returns the inherited getPasswordSet result,
      // while on a profile owner UNKNOWN is returned as is.
      if (state == PasswordSetState.UNKNOWN && DeviceUtils.getManagementType(context) != ManagementMode.PROFILE_OWNER) {
        state = super.getPasswordSet();
      }

      return state;
    } catch (SecurityException e) {
      FileLogger.warnWithThrowable(tag, e, method + ", failed due to security exception");
      throw new PolicyException(disabledMessage);
    }
  }

  @Override
  @SneakyThrows
  public void setRequiredComplexity(PasswordComplexity complexity) {
    String method = "setRequiredPasswordComplexity(), aComplexity=" + complexity;
    FileLogger.debug(tag, method);

    try {
      if (complexity == PasswordComplexity.UNKNOWN) {
        FileLogger.verbose(tag, "setRequiredPasswordComplexity(), ignoring UNKNOWN value for PasswordComplexity");
      } else {
        PasswordQuality quality = getQualityRequirement();
        if (quality != PasswordQuality.UNSPECIFIED) {
          FileLogger.debug(tag, "setRequiredPasswordComplexity(), clearing previous password quality requirement: " + quality);
          // Calls super rather than this class's override, which would also reset complexity;
          // under NORMAL management the inherited setter refuses this change, so its
          // PolicyException escapes and the new complexity is not applied.
          super.setQualityRequirement(PasswordQuality.UNSPECIFIED);
        }

        devicePolicyManager.setRequiredPasswordComplexity(complexity.toPlatformValue());
      }
    } catch (SecurityException e) {
      FileLogger.warnWithThrowable(tag, e, "setRequiredPasswordComplexity(), failed due to security exception");
      throw new PolicyException(e.getMessage());
    }
  }

  @Override
  public void setQualityRequirement(PasswordQuality quality) {
    PasswordComplexity currentComplexity = getRequiredComplexity();
    // UNKNOWN also counts as set and gets cleared; the platform is called directly so
    // setRequiredComplexity's quality clearing is not triggered, and the clear has already
    // happened even if super then throws.
    if (currentComplexity != PasswordComplexity.NONE) {
      FileLogger.debug(tag, "setPasswordQualityRequirement(), clearing previous password complexity requirement: " + currentComplexity);
      devicePolicyManager.setRequiredPasswordComplexity(DevicePolicyManager.PASSWORD_COMPLEXITY_NONE);
    }

    super.setQualityRequirement(quality);
  }
}
