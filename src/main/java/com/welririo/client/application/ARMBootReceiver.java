/*
 * Handles only BOOT_COMPLETED. It makes sure normal-mode start-up has run, starts the device admin
 * service in NORMAL mode, and on API 34 in managed modes re-applies the remove-user restriction
 * before re-aggregating restrictions.
 */
package com.welririo.client.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.model.ManagementMode;
import app.model.ProvisioningException;
import app.model.ServiceLocator;
import app.model.SettingValue;
import app.model.UserRestriction;
import app.model.DeviceUtils;

import app.policy2.PolicyManager;

import device.policy.PolicyException;

import logging.FileLogger;

public class ARMBootReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    FileLogger.debug("ARMBootReceiver", "onReceive(), action=" + intent.getAction());
    // The action is compared case-insensitively; any other action returns at once.
    if (!Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())) {
      return;
    }

    int sdkVersion = Build.VERSION.SDK_INT;
    
    // Force the application to initialize
    ARMApplication application = ARMApplication.getApplication();
    // getApplication returns null if onCreate has not published the instance within five seconds,
    // and this call then throws NullPointerException.
    application.ensureInitialized();

    ManagementMode mode = DeviceUtils.getManagementType(context);
    
    if (mode.equals(ManagementMode.NORMAL)) {
      FileLogger.info("ARMBootReceiver", "Starting ARMDeviceAdminService on a device admin device.");
      DeviceUtils.ensureServiceRunning(context);
    }
    
    // Android 14: reapply the remove user restriction
    if (sdkVersion == 34 && DeviceUtils.getManagementType(context) != ManagementMode.NORMAL) {
      FileLogger.debug("ARMBootReceiver", "Device is affected with Android 14 restriction issue, resetting restrictions");
      try {
        PolicyManager policy = ServiceLocator.getPolicyManager();
        final UserRestriction userRestriction = UserRestriction.REMOVE_USER;
        SettingValue state = policy.getRestriction(userRestriction);
        // When a value is set, it is applied, removed and applied again, leaving the same value in
        // place. NOT_SET skips this, but setAggregateAfwRestrictions runs either way.
        if (state != SettingValue.NOT_SET) {
          policy.applyRestriction(userRestriction, state);
          policy.removeRestriction(userRestriction);
          policy.applyRestriction(userRestriction, state);
        }
        policy.setAggregateAfwRestrictions();
      } catch (ProvisioningException e) {
        FileLogger.warnThrowable("AFW restrictions", e);
      } catch (PolicyException e) {
        FileLogger.warnThrowable("AFW restrictions", e);
      }
    }

  }
}
