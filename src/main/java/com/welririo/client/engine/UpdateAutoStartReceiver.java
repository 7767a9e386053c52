package com.welririo.client.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import logging.FileLogger;

public class UpdateAutoStartReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    FileLogger.debug("UpdateAutoStartReceiver", "onReceive() called, client updated!");
  }

}
