/*
 * Stand-in for the Play environment checker of the Google work-account support library
 * (dpcsupport), which is not served. Written from its callers; it reads the installed Play Store
 * and Play services packages from PackageManager, so on a device without Google services every
 * check fails.
 */
package com.google.android.apps.work.dpcsupport;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

/** Checks which versions of the Play Store and Play services are installed. */
class PlayEnvironmentChecker {

  static final String PLAY_STORE_PACKAGE = "com.android.vending";
  static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";
  /** Lowest Play Store version code that can update itself and Play services. */
  static final int MIN_PLAY_STORE_VERSION = 80_000_000;

  /** Uids of one user span this range, so uid / range is the user id. */
  static final int PER_USER_RANGE = 100000;

  private final Context context;

  PlayEnvironmentChecker(Context context) {
    this.context = context;
  }

  boolean isPlayStoreInstalled() {
    return getVersionCode(PLAY_STORE_PACKAGE) >= 0;
  }

  boolean isPlayServicesInstalled() {
    return getVersionCode(PLAY_SERVICES_PACKAGE) >= 0;
  }

  /** The installed Play Store already has the preferred version, so none has to be installed. */
  boolean canInstallPlayStore(int preferredPlayStoreVersion) {
    return getVersionCode(PLAY_STORE_PACKAGE) >= preferredPlayStoreVersion;
  }

  /** The installed Play Store is new enough to keep itself and Play services up to date. */
  boolean canUpdate() {
    return isPlayStoreUpToDate();
  }

  boolean isPlayStoreUpToDate() {
    return getVersionCode(PLAY_STORE_PACKAGE) >= MIN_PLAY_STORE_VERSION;
  }

  /** Play services of this user satisfy the client library this app was built with. */
  boolean canInstallPlayServices(int userId) {
    return hasPlayServicesVersion(GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE, userId);
  }

  /** Play services of the given user have at least the given version; only this user is visible. */
  boolean hasPlayServicesVersion(int version, int userId) {
    if (userId != Process.myUid() / PER_USER_RANGE) {
      return false;
    }
    return isPlayServicesUpToDate(version);
  }

  boolean isPlayServicesUpToDate(int minimumVersion) {
    long installed = getVersionCode(PLAY_SERVICES_PACKAGE);
    return installed >= 0 && installed >= minimumVersion;
  }

  /** The version code of an installed and enabled package, or -1. */
  private long getVersionCode(String packageName) {
    try {
      PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
      if (info.applicationInfo != null && !info.applicationInfo.enabled) {
        return -1;
      }
      return info.getLongVersionCode();
    } catch (PackageManager.NameNotFoundException e) {
      return -1;
    }
  }
}
