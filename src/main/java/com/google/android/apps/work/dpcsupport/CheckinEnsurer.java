/*
 * Reports through a SetupCallback whether the device has finished checkin, judged by a non-empty
 * android_id value in the Gservices content provider. ensureCheckin succeeds at once if the value
 * is already there. Otherwise it waits up to two minutes for the checkin-complete broadcast
 * through TimedBroadcastWaiter, and checks the value again when either the broadcast or the
 * timeout arrives.
 */
package com.google.android.apps.work.dpcsupport;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.apps.work.dpcsupport.SetupCallback.SetupError;

import java.util.concurrent.TimeUnit;

class CheckinEnsurer {

  private static final Uri GSERVICES_URI = Uri.parse(
      "content://com.google.android.gsf.gservices");
  private static final IntentFilter CHECKIN_FILTER =
      new IntentFilter("com.google.android.checkin.CHECKIN_COMPLETE");
  static final long CHECKIN_TIMEOUT_MILLIS =
      TimeUnit.MINUTES.toMillis(2);

  private final Context context;
  private final Handler handler;

  CheckinEnsurer(Context context, Handler handler) {
    this.context = context;
    this.handler = handler;
  }

  /**
   * Passes android_id as the selection argument and expects the first row to carry the value in
   * column 1. No cursor, no row, fewer than two columns or an empty value all count as not checked
   * in, and the cursor is closed on every path.
   */
  private boolean checkAndroidId() {
    Cursor cursor = null;
    try {
      cursor = context.getContentResolver().query(
          GSERVICES_URI,
          null,
          null,
          new String[]{"android_id"},
          null);
      if (cursor == null || !cursor.moveToFirst()
          || cursor.getColumnCount() < 2) {
        return false;
      }
      // Got gservice value.
      return !TextUtils.isEmpty(cursor.getString(1));
    } catch (NumberFormatException e) {
      Log.e("dpcsupport", "Exception parsing android id." , e);
      return false;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  void ensureCheckin(final SetupCallback callback) {
    if (checkAndroidId()) {
      Log.i("dpcsupport","Device has already done checkin.");
      callback.onSuccess();
      return;
    }
    Log.i("dpcsupport","Ensuring checkin is complete.");
    TimedBroadcastWaiter timedWaiter =
        new TimedBroadcastWaiter(context, handler, CHECKIN_FILTER,
            CHECKIN_TIMEOUT_MILLIS) {
      @Override
      public void onBroadcast(Intent intent) {
        // The broadcast alone is not enough; success still requires the android id to be present.
        if (checkAndroidId()) {
          Log.i("dpcsupport","Checkin completed successfully.");
          callback.onSuccess();
        } else {
          Log.e("dpcsupport","Checkin complete but no android id found.");
          callback.onError(SetupError
              .CHECKIN_COMPLETE_BUT_NO_ANDROID_ID_FOUND);
        }
      }

      @Override
      public void onTimeout() {
        // Checkin may have finished without the broadcast arriving in time, so the id is checked
        // once more before a timeout is reported.
        if (checkAndroidId()) {
          Log.w("dpcsupport", "Checkin completed after timeout.");
          callback.onSuccess();
        } else {
          Log.e("dpcsupport", "Timeout waiting for checkin.");
          callback.onError(SetupError.CHECKIN_TIMEOUT);
        }
      }
    };
    timedWaiter.start();

  }

}
