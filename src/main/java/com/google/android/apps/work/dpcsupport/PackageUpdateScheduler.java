/*
 * Updates one package through PackageUpdater. Failed attempts are retried every 10 seconds until
 * the 2-minute window measured from scheduleUpdate has passed, and a timeout failure is posted 20
 * hours after the start. The finished flag is never reset, so the callback gets one onSuccess or
 * onError across success, retry exhaustion and timeout.
 */
package com.google.android.apps.work.dpcsupport;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.apps.work.dpcsupport.SetupCallback.SetupError;

import java.util.concurrent.TimeUnit;

/**
 * Updates a package and retries in the case of errors.
 */
class PackageUpdateScheduler {

  static final long UPDATE_TIMEOUT_MS = TimeUnit.HOURS.toMillis(20);
  static final long RETRY_WINDOW_MS = TimeUnit.MINUTES.toMillis(2);
  static final long RETRY_DELAY_MS = TimeUnit.SECONDS.toMillis(10);

  private final Context context;
  private final Handler handler;
  private String packageName;
  private long deadline;
  private boolean finished = false;
  private SetupCallback callback;

  PackageUpdateScheduler(Context context, Handler handler) {
    this.context = context;
    this.handler = handler;
  }

  private void startTimeout() {
    // deadline uses the 2-minute window, while the timeout runnable fires after 20 hours. The
    // runnable is never removed, so after any other outcome it finds finished set and does
    // nothing.
    deadline = SystemClock.uptimeMillis() + RETRY_WINDOW_MS;
    handler.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            failUpdate(SetupError.PLAY_SERVICES_UPDATE_TIMEOUT);
          }
        },
        UPDATE_TIMEOUT_MS);
  }

  private void failUpdate(SetupError setupError) {
    if (finished) {
      return;
    }
    finished = true;
    callback.onError(setupError);
  }

  private void retryUpdate(SetupError setupError, PlayStoreRequirements config) {
    if (finished) {
      return;
    }
    // The deadline is tested when a failure arrives. With a start at uptime 0, a failure at 90 s
    // retries at 100 s, while one at 125 s ends with that failure's error.
    if (SystemClock.uptimeMillis() > deadline) {
      failUpdate(setupError);
      return;
    }
    Log.i("dpcsupport", "Retrying Package update: " + packageName);
    handler.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            startPackageUpdate(config);
          }
        },
        RETRY_DELAY_MS);
  }

  private void onUpdateSucceeded() {
    if (finished) {
      return;
    }
    Log.i("dpcsupport", "PackageUpdateScheduler Package successfully updated: " + packageName);
    finished = true;
    callback.onSuccess();
  }

  private void startPackageUpdate(final PlayStoreRequirements config) {
    SetupCallback retryUpdateCallback =
        new SetupCallback() {
          @Override
          public void onError(SetupError setupError) {
            retryUpdate(setupError, config);
          }

          @Override
          public void onDownloadProgress(float progress) {
            // Progress is forwarded raw, and any rescaling is left to the caller's callback.
            callback.onDownloadProgress(progress);
          }

          @Override
          public void onSuccess() {
            onUpdateSucceeded();
          }
        };

    new PackageUpdater(context, handler).update(retryUpdateCallback, packageName, config);
  }

  void scheduleUpdate(SetupCallback callback, String packageName, PlayStoreRequirements config) {
    this.callback = callback;
    this.packageName = packageName;
    // The timeout is posted before the first attempt, so even a first update that never answers is
    // failed eventually.
    startTimeout();
    startPackageUpdate(config);
  }
}
