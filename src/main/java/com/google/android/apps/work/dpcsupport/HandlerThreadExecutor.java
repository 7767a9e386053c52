/*
 * Runs each Runnable on its own new HandlerThread, which quitSafely ends after that already-posted
 * runnable runs; a null runnable throws NullPointerException.
 */
package com.google.android.apps.work.dpcsupport;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;

/* package */
class HandlerThreadExecutor implements Executor {
  @Override
  public void execute(Runnable runnable) {
    if (runnable == null) {
      throw new NullPointerException("Runnable cannot be null");
    }
    HandlerThread handlerThread = new HandlerThread(runnable.getClass().getName());
    handlerThread.start();
    new Handler(handlerThread.getLooper()).post(runnable);
    handlerThread.quitSafely();
  }
}
