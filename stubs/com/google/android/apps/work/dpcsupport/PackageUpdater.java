/*
 * Stand-in for the package updater of the Google work-account support library (dpcsupport), which
 * is not served. Updating Play services goes through Google services; this stand-in answers as a
 * device without them: the update service cannot be reached.
 */
package com.google.android.apps.work.dpcsupport;

import android.content.Context;
import android.os.Handler;

import com.google.android.apps.work.dpcsupport.SetupCallback.SetupError;

/** Updates a Google package through the Play Store. */
class PackageUpdater {

  private final Context context;
  private final Handler handler;

  PackageUpdater(Context context, Handler handler) {
    this.context = context;
    this.handler = handler;
  }

  void update(final SetupCallback callback, final String packageName, final PlayStoreRequirements config) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (!new PlayEnvironmentChecker(context).isPlayStoreInstalled()) {
          callback.onError(SetupError.PLAY_STORE_NOT_FOUND);
        } else {
          callback.onError(SetupError.PLAY_SERVICES_UPDATE_CONNECTION_FAILED);
        }
      }
    });
  }
}
