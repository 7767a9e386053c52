/*
 * Stand-in for the support-app setup of the Google work-account support library (dpcsupport),
 * which is not served. Written from its caller; it enables the Google system apps that a work
 * account needs, where they exist on the device.
 */
package com.google.android.apps.work.dpcsupport;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.List;

/** Enables the system apps that a managed Google Play account relies on. */
class SupportAppSetup {

  static final String[] SUPPORT_APPS = {
    "com.google.android.gsf", "com.google.android.gms", "com.android.vending"
  };

  private final Context context;

  SupportAppSetup(Context context) {
    this.context = context;
  }

  void apply() {
    DevicePolicyHelper policyHelper = new DevicePolicyHelper(context);
    if (!policyHelper.isDeviceOwner() && !policyHelper.isProfileOwner()) {
      return;
    }
    DevicePolicyManager dpm =
        (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    ComponentName admin = findOwnAdmin(dpm);
    if (admin == null) {
      return;
    }
    PackageManager packageManager = context.getPackageManager();
    for (String packageName : SUPPORT_APPS) {
      try {
        ApplicationInfo info = packageManager.getApplicationInfo(packageName,
            PackageManager.MATCH_UNINSTALLED_PACKAGES);
        boolean installed = (info.flags & ApplicationInfo.FLAG_INSTALLED) != 0;
        if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && !installed) {
          Log.i("dpcsupport", "Enabling system app " + packageName);
          dpm.enableSystemApp(admin, packageName);
        }
      } catch (PackageManager.NameNotFoundException e) {
        // Not on this device.
      } catch (RuntimeException e) {
        Log.w("dpcsupport", "Could not enable " + packageName, e);
      }
    }
  }

  private ComponentName findOwnAdmin(DevicePolicyManager dpm) {
    List<ComponentName> admins = dpm.getActiveAdmins();
    if (admins != null) {
      for (ComponentName admin : admins) {
        if (admin.getPackageName().equals(context.getPackageName())) {
          return admin;
        }
      }
    }
    return null;
  }
}
