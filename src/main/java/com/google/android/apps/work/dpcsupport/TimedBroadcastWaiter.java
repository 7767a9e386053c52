/*
 * Waits for a broadcast that matches a filter, or for a timeout, and hands only the first of the
 * two to the subclass's onBroadcast or onTimeout. Both events are posted to the given Handler, so
 * those methods run on that handler's thread. start registers the receiver and schedules the
 * timeout; nothing happens until it is called.
 */
package com.google.android.apps.work.dpcsupport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

abstract class TimedBroadcastWaiter {
  private final Context context;
  private final Handler handler;
  private final IntentFilter filter;
  private final long timeoutMillis;
  private BroadcastReceiver receiver;
  private boolean registered;

  TimedBroadcastWaiter(
      Context context,
      Handler handler,
      IntentFilter filter,
      long timeoutMillis) {
    this.context = context;
    this.handler = handler;
    this.filter = filter;
    this.timeoutMillis = timeoutMillis;
    this.receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, final Intent intent) {
        if (filter.hasAction(intent.getAction())) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              finish(false, intent);
            }
          });
        }
      }
    };
    registered = false;
  }

  abstract void onBroadcast(Intent intent);

  abstract void onTimeout();

  /**
   * The first call sets the flag and unregisters the receiver. A later call, such as the timeout
   * runnable still pending after a broadcast, returns at once; synchronized keeps the check and
   * the set together.
   */
  private synchronized void finish(boolean timeout, Intent intent) {
    if (registered) {
      return;
    }
    registered = true;
    unregister();
    if (timeout) {
      onTimeout();
    } else {
      onBroadcast(intent);
    }
  }

  private void unregister() {
    if (receiver != null) {
      context.unregisterReceiver(receiver);
      receiver = null;
    }
  }

  void start() {
    if (Build.VERSION.SDK_INT >= 33 /* Build.VERSION_CODES.TIRAMISU */) {
      context.registerReceiver(receiver, filter,
          2 /* Context.RECEIVER_EXPORTED */);
    } else {
      context.registerReceiver(receiver, filter);
    }
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        finish(true, null);
      }
    }, timeoutMillis);
  }
}
