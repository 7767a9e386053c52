package com.welririo.client.engine;

import android.os.Build;

import app.action.ActionFactory;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.model.DeviceUtils;

import logging.FileLogger;

public class FirebaseListenerService extends FirebaseMessagingService {

  private static final String TAG = "FirebaseListenerService";

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    String key = remoteMessage.getCollapseKey();

    boolean isDeviceInDirectBootMode = false;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      isDeviceInDirectBootMode = DeviceUtils.isInDirectBootMode(getApplicationContext());
    }

    FileLogger.debug(TAG, "Received Firebase message, key "+key+", direct boot: "+isDeviceInDirectBootMode);
    try {
      ActionFactory.create(key, remoteMessage.getData(), isDeviceInDirectBootMode).execute(getApplicationContext());
    } catch (IllegalArgumentException e) {
      FileLogger.warnWithThrowable(TAG, e, "Received invalid Firebase message");
    }
  }

  @Override
  public void onNewToken(String token) {
    FileLogger.info(TAG, "onNewToken(), new token: "+token);
    super.onNewToken(token);
  }
}
