/*
 * Wipes the device through the platform after clearing wipe restrictions and mapping the caller's
 * flags, choosing between wipeDevice and wipeData by management mode and admin type.
 */
package device.policy;

import android.content.Context;

import com.dcmglobal.client.testing.R;

import app.model.DeviceUtils;
import app.model.ManagementMode;
import app.model.ServiceLocator;
import logging.FileLogger;
import lombok.SneakyThrows;

public class DeviceResetPolicy extends ComplexityPasswordPolicy {
  DeviceResetPolicy(Context context, DevicePolicyController.AdminType adminType) {
    super(context, adminType);
  }

  @Override
  @SneakyThrows
  public void resetDevice(int flags) {
    // Runs before the flags are mapped and before the wipe, so it has already run even when the
    // wipe then fails with a SecurityException.
    clearWipeRestrictions();

    int platformFlags = getPlatformWipeFlags(flags);
    String method = "resetDevice(), aFlags=" + flags + ", platformFlags=" + platformFlags;
    FileLogger.debug(tag, method);

    try {
      // Device owners, and device admins of a work profile on a company-owned device, wipe the whole device
      if (ManagementMode.DEVICE_OWNER.equals(DeviceUtils.getManagementType(ServiceLocator.getContext())) ||
          (ManagementMode.WORK_PROFILE_ON_COD.equals(DeviceUtils.getManagementType(ServiceLocator.getContext()))
              && getAdminType() == DevicePolicyController.AdminType.DEVICE_ADMIN)) {
        devicePolicyManager.wipeDevice(platformFlags);
      } else {
        devicePolicyManager.wipeData(platformFlags);
      }
    } catch (SecurityException e) {
      FileLogger.warnWithThrowable(tag, e, "resetDevice(), failed due to security exception");
      // Only SecurityException is mapped, to the insufficient-rights string; @SneakyThrows lets
      // this exception leave undeclared.
      throw new PolicyException(context.getString(R.string.error_reset_insufficient_rights));
    }
  }
}
