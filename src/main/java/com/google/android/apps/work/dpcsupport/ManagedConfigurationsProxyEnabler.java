package com.google.android.apps.work.dpcsupport;

import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

/**
 * Exposes API {@link #enable()} to enable the Managed Configurations Proxy, which allows
 * Google Play Store to pass managed configuration profile information to the Device
 * Policy Controller (DPC).
 *
 * <pre>
 * ManagedConfigurationsProxyEnabler managedConfigurationsProxyEnabler =
 *     new ManagedConfigurationsProxyEnabler(context, adminComponent);
 * managedConfigurationsProxyEnabler.enable();
 * </pre>
 */
public class ManagedConfigurationsProxyEnabler {

  private final Context context;
  private final ComponentName adminComponent;

  /**
   * Null arguments fail here rather than on first use.
   */
  public ManagedConfigurationsProxyEnabler(Context context, ComponentName adminComponent) {
    if (context == null) {
      throw new NullPointerException("Context cannot be null");
    }
    if (adminComponent == null) {
      throw new NullPointerException("Admin component cannot be null");
    }
    this.context = context;
    this.adminComponent = adminComponent;
  }

  /**
   * Throws IllegalStateException if the admin's manifest lacks the ManagedConfigurationsProxy
   * service. The admin component is stored only after this check passes, so a failed call leaves
   * the proxy state unchanged.
   */
  public void enable() {
    ManifestChecker manifestChecker =
        new ManifestChecker(context, adminComponent, new DevicePolicyHelper(context));
    String serviceName = "com.google.android.apps.work.dpcsupport.ManagedConfigurationsProxy";
    if (!manifestChecker.hasService(serviceName)) {
      Log.e("dpcsupport", String.format("Missing service %s in manifest.", serviceName));
      throw new IllegalStateException(String.format("Missing service %s in manifest.", serviceName));
    }
    ApplicationRestrictionsProxyHandler.enableProxy(context, adminComponent);
  }
}
