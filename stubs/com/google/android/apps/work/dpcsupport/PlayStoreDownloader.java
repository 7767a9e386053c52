/*
 * Stand-in for the Play Store downloader of the Google work-account support library (dpcsupport),
 * which is not served. Downloading the Play Store is a store service; this stand-in answers as a
 * device without Google services: no download source is reachable, so the download fails.
 */
package com.google.android.apps.work.dpcsupport;

import android.content.Context;
import android.os.Handler;

import com.google.android.apps.work.dpcsupport.SetupCallback.SetupError;

import java.io.InputStream;

/** Downloads the Play Store APK. */
class PlayStoreDownloader {

  /** Outcome of a download. */
  interface DownloadListener {
    void onComplete(InputStream fileStream);

    void onFailure(SetupError error);

    void onDownloadProgress(float progress);
  }

  private final Handler handler;

  PlayStoreDownloader(Context context, Handler handler) {
    this.handler = handler;
  }

  void download(final DownloadListener listener) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        listener.onFailure(SetupError.PLAY_STORE_DOWNLOAD_FAILED);
      }
    });
  }
}
