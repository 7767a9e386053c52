/*
 * Stand-in for the policy-exemptions setter of the Google work-account support library
 * (dpcsupport), which is not served. Written from its callers (DpcProvisioningFlow,
 * DeviceUtils.removeBlacklistedInstallers); it lifts the blocks an admin can put on packages
 * through DevicePolicyManager.
 */
package com.google.android.apps.work.dpcsupport.policy;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Keeps the packages that Google accounts need free of admin blocks. */
public class PolicyExemptionsSetter {

  static final List<String> GOOGLE_PACKAGES =
      Arrays.asList("com.android.vending", "com.google.android.gms", "com.google.android.gsf");

  private final Context context;
  private final ComponentName adminComponent;
  private final DevicePolicyManager devicePolicyManager;

  public PolicyExemptionsSetter(Context context, ComponentName adminComponent) {
    this.context = context;
    this.adminComponent = adminComponent;
    this.devicePolicyManager =
        (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
  }

  /** Exempts the Google packages and the given ones from hiding and suspension. */
  public void setExemptions(List<String> packages) {
    List<String> exempted = new ArrayList<>(GOOGLE_PACKAGES);
    exempted.addAll(packages);
    for (String packageName : exempted) {
      if (isInstalled(packageName)) {
        unblock(packageName, false);
      }
    }
  }

  /** Removes the given packages from the hidden, suspended and uninstall-blocked lists. */
  public void removeBlacklisted(List<String> packages) {
    for (String packageName : packages) {
      unblock(packageName, true);
    }
  }

  private void unblock(String packageName, boolean allowUninstall) {
    try {
      if (devicePolicyManager.isApplicationHidden(adminComponent, packageName)) {
        devicePolicyManager.setApplicationHidden(adminComponent, packageName, false);
      }
      if (devicePolicyManager.isPackageSuspended(adminComponent, packageName)) {
        devicePolicyManager.setPackagesSuspended(adminComponent, new String[] {packageName}, false);
      }
      if (allowUninstall && devicePolicyManager.isUninstallBlocked(adminComponent, packageName)) {
        devicePolicyManager.setUninstallBlocked(adminComponent, packageName, false);
      }
    } catch (SecurityException | PackageManager.NameNotFoundException e) {
      Log.w("dpcsupport", "Could not lift the blocks of " + packageName, e);
    }
  }

  private boolean isInstalled(String packageName) {
    try {
      context.getPackageManager().getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
}
