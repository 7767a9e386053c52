/*
 * Stand-in for the manifest checker of the Google work-account support library (dpcsupport),
 * which is not served. Written from its callers; it reads the admin package from PackageManager.
 */
package com.google.android.apps.work.dpcsupport;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

/** Checks that the admin package declares what the library needs. */
class ManifestChecker {

  private final Context context;
  private final ComponentName adminComponent;
  private final DevicePolicyHelper policyHelper;

  ManifestChecker(Context context, ComponentName adminComponent, DevicePolicyHelper policyHelper) {
    this.context = context;
    this.adminComponent = adminComponent;
    this.policyHelper = policyHelper;
  }

  /** True if the admin package requests every one of the given permissions. */
  boolean hasPermissions(String[] permissions) {
    PackageInfo info = getPackageInfo(PackageManager.GET_PERMISSIONS);
    if (info == null || info.requestedPermissions == null) {
      return permissions.length == 0;
    }
    List<String> requested = Arrays.asList(info.requestedPermissions);
    for (String permission : permissions) {
      if (!requested.contains(permission)) {
        Log.e("dpcsupport", "Missing permission in manifest: " + permission);
        return false;
      }
    }
    return true;
  }

  /** True if the admin package declares a service with the given class name. */
  boolean hasService(String className) {
    PackageInfo info = getPackageInfo(PackageManager.GET_SERVICES);
    if (info == null || info.services == null) {
      return false;
    }
    for (ServiceInfo service : info.services) {
      if (className.equals(service.name)) {
        return true;
      }
    }
    return false;
  }

  private PackageInfo getPackageInfo(int flags) {
    try {
      return context.getPackageManager().getPackageInfo(adminComponent.getPackageName(), flags);
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("dpcsupport", "Admin package not found: " + adminComponent.getPackageName());
      return null;
    }
  }
}
