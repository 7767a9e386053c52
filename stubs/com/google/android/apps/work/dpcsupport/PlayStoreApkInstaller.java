/*
 * Stand-in for the Play Store APK installer of the Google work-account support library
 * (dpcsupport), which is not served. Installing the Play Store is a store service; this stand-in
 * answers as a device without Google services: the APK is not installed.
 */
package com.google.android.apps.work.dpcsupport;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;

import com.google.android.apps.work.dpcsupport.SetupCallback.SetupError;

import java.io.IOException;
import java.io.InputStream;

/** Installs a downloaded Play Store APK. */
class PlayStoreApkInstaller {

  private final Handler handler;

  PlayStoreApkInstaller(Context context, ComponentName adminComponent, Handler handler) {
    this.handler = handler;
  }

  void install(final InputStream fileStream, final InstallProgressListener listener) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          fileStream.close();
        } catch (IOException e) {
          // The stream is dropped either way.
        }
        listener.onFailureWithCause(SetupError.PLAY_STORE_INSTALL_FAILED,
            new IllegalStateException("Play Store cannot be installed without Google services."));
      }
    });
  }
}
