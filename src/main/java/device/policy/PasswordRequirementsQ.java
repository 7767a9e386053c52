/*
 * Guards each password-requirement setter by management mode and widens the wipe flag mapping.
 * Under NORMAL management a setter succeeds only as a logged no-op when both the requested and the
 * current value are empty (0, or UNSPECIFIED for quality); any other request, including clearing
 * an existing value, throws PolicyException. Under any other management mode the call passes
 * straight to the superclass. getPlatformWipeFlags adds the platform's silent-wipe bit on top of
 * the inherited mapping.
 */
package device.policy;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import app.model.DeviceUtils;
import app.model.EuiccWipeFlag;
import app.model.ManagementMode;
import app.model.PasswordQuality;
import logging.FileLogger;
import lombok.SneakyThrows;

// From Android Q on, a plain device admin can no longer set password requirements; only leaving them cleared is accepted.
class PasswordRequirementsQ extends KioskModeController {
  PasswordRequirementsQ(Context context, DevicePolicyController.AdminType adminType) {
    super(context, adminType);
  }

  @Override
  @SneakyThrows
  public void setMinNonLetters(int numNonLetters) {
    if (DeviceUtils.getManagementType(context) == ManagementMode.NORMAL) {
      if (numNonLetters == 0 && getMinNonLetters() == 0) {
        FileLogger.debug(tag, "Ignoring setPasswordMinNonLetters() on Android Q with device admin (no modifications)");
      } else {
        // @SneakyThrows lets this PolicyException leave without a throws clause on the override.
        throw new PolicyException("Work Profile or Fully Managed mode is mandatory for password requirements on Android Q or later");
      }
    } else {
      // Outside NORMAL the value is not checked here; any limits are left to the superclass.
      super.setMinNonLetters(numNonLetters);
    }
  }

  @Override
  @SneakyThrows
  public void setMaxAttemptsBeforeWipe(int num) {
    if (DeviceUtils.getManagementType(context) == ManagementMode.NORMAL) {
      // 0 is the empty value for the attempt limit too, so under NORMAL only a 0-over-0 call
      // passes.
      if (num == 0 && getMaxAttemptsBeforeWipe() == 0) {
        FileLogger.debug(tag, "Ignoring setMaxPasswordAttemptsBeforeWipe() on Android Q with device admin (no modifications)");
      } else {
        throw new PolicyException("Work Profile or Fully Managed mode is mandatory for password requirements on Android Q or later");
      }
    } else {
      super.setMaxAttemptsBeforeWipe(num);
    }
  }

  @Override
  @SneakyThrows
  public void setMinLength(int newLength) {
    if (DeviceUtils.getManagementType(context) == ManagementMode.NORMAL) {
      // Same pattern: a nonzero minimum length, or zeroing one already set, is refused under
      // NORMAL.
      if (newLength == 0 && getMinLength() == 0) {
        FileLogger.debug(tag, "Ignoring setPasswordMinimumLength() on Android Q with device admin (no modifications)");
      } else {
        throw new PolicyException("Work Profile or Fully Managed mode is mandatory for password requirements on Android Q or later");
      }
    } else {
      super.setMinLength(newLength);
    }
  }

  @Override
  @SneakyThrows
  public void setMinDigits(int minDigits) {
    if (DeviceUtils.getManagementType(context) == ManagementMode.NORMAL) {
      // The check reads the live getter rather than a cached value, so a requirement set earlier
      // in another mode makes a later 0 request fail under NORMAL.
      if (minDigits == 0 && getMinDigits() == 0) {
        FileLogger.debug(tag, "Ignoring setPasswordMinDigits() on Android Q with device admin (no modifications)");
      } else {
        throw new PolicyException("Work Profile or Fully Managed mode is mandatory for password requirements on Android Q or later");
      }
    } else {
      super.setMinDigits(minDigits);
    }
  }

  @Override
  @SneakyThrows
  public void setExpirationTimeout(int timeout) {
    if (DeviceUtils.getManagementType(context) == ManagementMode.NORMAL) {
      if (timeout == 0 && getExpirationTimeout() == 0) {
        FileLogger.debug(tag, "Ignoring setPasswordExpirationTimeout() on Android Q with device admin (no modifications)");
      } else {
        throw new PolicyException("Work Profile or Fully Managed mode is mandatory for password requirements on Android Q or later");
      }
    } else {
      super.setExpirationTimeout(timeout);
    }
  }

  @Override
  @SneakyThrows
  public void setMinUpperCaseLetters(int numUpperCase) {
    if (DeviceUtils.getManagementType(context) == ManagementMode.NORMAL) {
      if (numUpperCase == 0 && getMinUpperCaseLetters() == 0) {
        FileLogger.debug(tag, "Ignoring setPasswordMinUpperCaseLetters() on Android Q with device admin (no modifications)");
      } else {
        throw new PolicyException("Work Profile or Fully Managed mode is mandatory for password requirements on Android Q or later");
      }
    } else {
      super.setMinUpperCaseLetters(numUpperCase);
    }
  }

  @Override
  protected int getPlatformWipeFlags(int platformFlags) {
    // The inherited mapping runs first, so its bits are kept; the check below reads the caller's
    // flags, not the mapped result.
    int flags = super.getPlatformWipeFlags(platformFlags);
    if (EuiccWipeFlag.SILENTLY.isSet(platformFlags)) {
      // Example: with EuiccWipeFlag.SILENTLY set in the input, the result is the inherited mapping
      // with WIPE_SILENTLY ORed in; without it, the inherited mapping is returned unchanged.
      return flags | DevicePolicyManager.WIPE_SILENTLY;
    }

    return flags;
  }

  @Override
  @SneakyThrows
  public void setMinSymbols(int numNonLetters) {
    if (DeviceUtils.getManagementType(context) == ManagementMode.NORMAL) {
      // The parameter named numNonLetters is compared with getMinSymbols, so this guards the
      // symbol minimum.
      if (numNonLetters == 0 && getMinSymbols() == 0) {
        FileLogger.debug(tag, "Ignoring setPasswordMinSymbols() on Android Q with device admin (no modifications)");
      } else {
        throw new PolicyException("Work Profile or Fully Managed mode is mandatory for password requirements on Android Q or later");
      }
    } else {
      super.setMinSymbols(numNonLetters);
    }
  }

  @Override
  @SneakyThrows
  public void setQualityRequirement(PasswordQuality quality) {
    if (DeviceUtils.getManagementType(context) == ManagementMode.NORMAL) {
      // UNSPECIFIED plays the role of 0 here. ComplexityPasswordPolicy reaches this override
      // through super, both when setting quality and when clearing a quality before setting
      // complexity, so under NORMAL an existing quality makes that complexity change throw.
      if (quality == PasswordQuality.UNSPECIFIED && getQualityRequirement() == PasswordQuality.UNSPECIFIED) {
        FileLogger.debug(tag, "Ignoring setPasswordQualityRequirement() on Android Q with device admin (no modifications)");
      } else {
        throw new PolicyException("Work Profile or Fully Managed mode is mandatory for password requirements on Android Q or later");
      }
    } else {
      super.setQualityRequirement(quality);
    }
  }

  @Override
  @SneakyThrows
  public void setMinLowerCaseLetters(int numLowerCase) {
    if (DeviceUtils.getManagementType(context) == ManagementMode.NORMAL) {
      if (numLowerCase == 0 && getMinLowerCaseLetters() == 0) {
        FileLogger.debug(tag, "Ignoring setPasswordMinLowerCaseLetters() on Android Q with device admin (no modifications)");
      } else {
        throw new PolicyException("Work Profile or Fully Managed mode is mandatory for password requirements on Android Q or later");
      }
    } else {
      super.setMinLowerCaseLetters(numLowerCase);
    }
  }

  @Override
  @SneakyThrows
  public void setHistoryRestriction(int length) {
    if (DeviceUtils.getManagementType(context) == ManagementMode.NORMAL) {
      // History length uses 0 as empty as well; the management type is looked up afresh on each
      // call.
      if (length == 0 && getHistoryRestriction() == 0) {
        FileLogger.debug(tag, "Ignoring setPasswordHistoryRestriction() on Android Q with device admin (no modifications)");
      } else {
        throw new PolicyException("Work Profile or Fully Managed mode is mandatory for password requirements on Android Q or later");
      }
    } else {
      super.setHistoryRestriction(length);
    }
  }

  @Override
  @SneakyThrows
  public void setMinLetters(int numLetters) {
    if (DeviceUtils.getManagementType(context) == ManagementMode.NORMAL) {
      if (numLetters == 0 && getMinLetters() == 0) {
        FileLogger.debug(tag, "Ignoring setPasswordMinLetters() on Android Q with device admin (no modifications)");
      } else {
        throw new PolicyException("Work Profile or Fully Managed mode is mandatory for password requirements on Android Q or later");
      }
    } else {
      super.setMinLetters(numLetters);
    }
  }
}
