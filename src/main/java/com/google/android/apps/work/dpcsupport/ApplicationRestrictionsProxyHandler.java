/*
 * Applies application restrictions on behalf of the Play Store through the device policy manager.
 * enableProxy saves the flattened admin component in private shared preferences. handleMessage
 * later reads it back, and a missing entry means the proxy is off. Each message is acted on only
 * after its sending uid maps to the Play Store package signed with one of the two known
 * certificates. Its data bundle then supplies the target package, the restrictions bundle and an
 * optional broadcast flag.
 */
package com.google.android.apps.work.dpcsupport;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Arrays;

class ApplicationRestrictionsProxyHandler extends Handler {

  /**
   * Used for the shared preferences, the package manager, the device policy service and the
   * outgoing broadcast.
   */
  private final Context context;

  ApplicationRestrictionsProxyHandler(Context context) {
    this.context = context;
  }

  /**
   * Stores the admin component so that {@link #handleMessage} can apply application restrictions
   * for a verified Play Store caller.
   */
  static void enableProxy(Context context, ComponentName adminComponent) {
    storeAdminComponent(context, adminComponent.flattenToString());
    Log.i("dpcsupport", "Enabled application restrictions proxy.");
  }

  /**
   * Returns null when enableProxy has never stored a component in this preferences file, or when
   * unflattenFromString rejects the stored string.
   */
  private ComponentName getStoredAdminComponent() {
    SharedPreferences sharedPreferences =
        context.getSharedPreferences(
            "com.google.android.apps.work.dpcsupport.ManagedConfigurationsProxyHandler",
            Context.MODE_PRIVATE);
    String adminComponentString = sharedPreferences.getString(
        "managed_configurations_admin_component", null);
    return adminComponentString != null ? ComponentName.unflattenFromString(adminComponentString) :
    null;
  }

  /**
   * Returns {@code true} if the given uid belongs to the Play Store and the Play Store is signed
   * with a known certificate.
   */
  private boolean isCallerPlayStore(int callingUid) {
    PackageManager packageManager = context.getPackageManager();
    // A null result for an unknown uid counts as "not the Play Store". A shared uid may list
    // several packages, and any one of them matching is enough.
    String[] packagesForUid = packageManager.getPackagesForUid(callingUid);
    boolean isPlayStore = false;
    if (packagesForUid != null) {
      for (String callingPackage : packagesForUid) {
        if (callingPackage.equals("com.android.vending")) {
          isPlayStore = true;
        }
      }
    }
    if (!isPlayStore) {
      Log.w(
          "dpcsupport",
          "Proxy caller " + Arrays.toString(packagesForUid) + " is not Play Store.");
      return false;
    }
    PackageInfo packageInfo;
    try {
      // From API 28 the signing certificate history is checked, so a Play Store whose key was
      // rotated still matches if any certificate in its lineage is one of the known ones. Older
      // releases compare the flat signatures array.
      if (android.os.Build.VERSION.SDK_INT >= 28) {
        packageInfo =
            packageManager.getPackageInfo(
                "com.android.vending", PackageManager.GET_SIGNING_CERTIFICATES);
        for (Signature s : packageInfo.signingInfo.getSigningCertificateHistory()) {
          if (s.equals(PlayStoreSignatures.RELEASE_SIGNATURE)
              || s.equals(PlayStoreSignatures.BETA_SIGNATURE)) {
            return true;
          }
        }
        Log.w("dpcsupport", "Play Store signature doesn't match.");
        return false;
      } else {
        packageInfo =
            packageManager.getPackageInfo("com.android.vending", PackageManager.GET_SIGNATURES);
        for (Signature s : packageInfo.signatures) {
          if (s.equals(PlayStoreSignatures.RELEASE_SIGNATURE)
              || s.equals(PlayStoreSignatures.BETA_SIGNATURE)) {
            return true;
          }
        }
        Log.w("dpcsupport", "Play Store signature doesn't match.");
        return false;
      }
    } catch (PackageManager.NameNotFoundException e) {
      // The Play Store was already found among the caller's packages, so a failed lookup here
      // becomes an unchecked exception that propagates out of handleMessage.
      throw new IllegalStateException("Play Store signature not found.");
    }
  }

  private static void storeAdminComponent(Context context, String adminComponent) {
    SharedPreferences sharedPreferences =
        context.getSharedPreferences(
            "com.google.android.apps.work.dpcsupport.ManagedConfigurationsProxyHandler",
            Context.MODE_PRIVATE);
    sharedPreferences
        .edit()
        .putString("managed_configurations_admin_component", adminComponent)
        .commit();
  }

  private void sendRestrictionsChangedBroadcast(String packageName) {
    Intent intent = new Intent();
    // setPackage delivers the broadcast only to that app. FLAG_INCLUDE_STOPPED_PACKAGES lets it
    // also reach an app that is in the stopped state.
    intent.setPackage(packageName);
    intent.setAction("com.android.vending.APPLICATION_RESTRICTIONS_CHANGED");
    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
    context.sendBroadcast(intent);
  }

  private void applyApplicationRestrictions(
      ComponentName adminComponent, String packageName, Bundle applicationRestrictions) {
    // Both checks throw unchecked exceptions that escape handleMessage. A message missing
    // "packageName" or "applicationRestrictions" is therefore rejected before any policy is
    // written.
    if (packageName == null) {
      throw new IllegalArgumentException("packageName cannot be null.");
    }
    if (applicationRestrictions == null) {
      throw new IllegalArgumentException("applicationRestrictions bundle cannot be null.");
    }
    DevicePolicyManager devicePolicyManager =
        (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    devicePolicyManager.setApplicationRestrictions(
        adminComponent, packageName, applicationRestrictions);
    Log.i("dpcsupport", "Application restrictions set for package " + packageName);
  }

  @Override
  public void handleMessage(Message message) {
    // Get the admin component from the SharedPreferences.
    ComponentName adminComponent = getStoredAdminComponent();
    if (adminComponent == null) {
      Log.w("dpcsupport", "Application restrictions proxy is disabled.");
      return;
    }
    // The stored-admin check runs first, so a disabled proxy returns without querying the package
    // manager. The message data is read only after the caller check passes.
    int uid = message.sendingUid;
    if (!isCallerPlayStore(uid)) {
      return;
    }
    String packageName = message.getData().getString("packageName");
    applyApplicationRestrictions(
        adminComponent, packageName, message.getData().getBundle("applicationRestrictions"));
    // An absent key reads as false, so the broadcast goes out only when it is explicitly
    // requested. It follows setApplicationRestrictions, so the receiver sees the new values.
    if (message.getData().getBoolean("sendBroadcast")) {
      sendRestrictionsChangedBroadcast(packageName);
    }
  }
}
