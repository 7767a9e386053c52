/*
 * Stand-in for the device-policy helper of the Google work-account support library (dpcsupport),
 * which is not served. Written from its callers; it asks DevicePolicyManager directly.
 */
package com.google.android.apps.work.dpcsupport;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;

/** Tells how this app manages the device. */
class DevicePolicyHelper {

  private final Context context;
  private final DevicePolicyManager devicePolicyManager;

  DevicePolicyHelper(Context context) {
    this.context = context;
    this.devicePolicyManager =
        (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
  }

  boolean isDeviceOwner() {
    return devicePolicyManager.isDeviceOwnerApp(context.getPackageName());
  }

  boolean isProfileOwner() {
    return devicePolicyManager.isProfileOwnerApp(context.getPackageName());
  }

  /** The whole device is managed: device owner, or the owner of an organization-owned profile. */
  boolean isManagedDevice() {
    if (isDeviceOwner()) {
      return true;
    }
    return Build.VERSION.SDK_INT >= 30 && isProfileOwner()
        && devicePolicyManager.isOrganizationOwnedDeviceWithManagedProfile();
  }

  /** The device is managed without a personal side, that is by a device owner. */
  boolean isFullyManaged() {
    return isDeviceOwner();
  }

  /** Only an owner may set the Play services restriction that enables the work account admin. */
  boolean shouldEnableWorkAdmin() {
    return isDeviceOwner() || isProfileOwner();
  }
}
