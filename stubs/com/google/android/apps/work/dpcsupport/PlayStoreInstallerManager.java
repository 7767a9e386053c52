/*
 * Stand-in for the Play Store installer manager of the Google work-account support library
 * (dpcsupport), which is not served. Installing the Play Store is a store service; this stand-in
 * answers as a device without Google services: there is no Play Store that could update itself.
 */
package com.google.android.apps.work.dpcsupport;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;

import com.google.android.apps.work.dpcsupport.SetupCallback.SetupError;

/** Brings the Play Store to the required version through the Play Store itself. */
class PlayStoreInstallerManager {

  private final Context context;
  private final Handler handler;

  PlayStoreInstallerManager(ComponentName adminComponent, Context context, Handler handler) {
    this.context = context;
    this.handler = handler;
  }

  void install(final InstallProgressListener listener, final PlayStoreRequirements config) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (!new PlayEnvironmentChecker(context).isPlayStoreInstalled()) {
          listener.onFailureWithCause(SetupError.PLAY_STORE_SELF_UPDATE_REQUEST_FAILED,
              new IllegalStateException("Play Store not installed."));
        } else if (new PlayEnvironmentChecker(context).canInstallPlayStore(config.preferredPlayStoreVersion)) {
          listener.onComplete();
        } else {
          // No self-update channel is reachable without Google services.
          listener.onFailure(SetupError.PLAY_STORE_SELF_UPDATE_FAILED);
        }
      }
    });
  }
}
