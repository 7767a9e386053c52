/*
 * Stand-in for the managed-configurations proxy service of the Google work-account support library
 * (dpcsupport), which is not served. ManagedConfigurationsProxyEnabler requires it by name; the
 * Play Store binds it and sends application restrictions to ApplicationRestrictionsProxyHandler.
 */
package com.google.android.apps.work.dpcsupport;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

/** Receives managed configurations from the Play Store. */
public class ManagedConfigurationsProxy extends Service {

  @Override
  public IBinder onBind(Intent intent) {
    return new Messenger(new ApplicationRestrictionsProxyHandler(this)).getBinder();
  }
}
