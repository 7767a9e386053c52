package com.welririo.client.engine;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.admin.DeviceAdminService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Build;

import com.welririo.client.application.ARMApplication;
import com.welririo.client.systemservices.applications.ApplicationListener;
import com.welririo.client.systemservices.files.FileListener;
import com.welririo.client.systemservices.location.LocationBroadcastReceiver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.model.ManagementMode;
import app.model.ServiceLocator;
import app.model.DeviceUtils;

import logging.FileLogger;

import kiosk.KioskModeRunner;

import device.power.ForegroundNotifier;

/**
 * Device admin service that registers the client's broadcast receivers while it runs and
 * unregisters them when it is destroyed.
 */
public class ARMDeviceAdminService extends DeviceAdminService {

  private static final String TAG = "ARMDeviceAdminService";
  private final List dynamicReceivers = new ArrayList<BroadcastReceiver>();
  private BroadcastReceiver applicationListener;
  private BroadcastReceiver fileListener;
  private BroadcastReceiver locationReceiver;
  private BroadcastReceiver shortcutListener;
  private BroadcastReceiver conditionalReceiver;

  public static boolean isServiceNeeded(Context context) {
    return (DeviceUtils.getManagementType(context) == ManagementMode.NORMAL) &&
      ServiceLocator.getDevicePolicyController().isAdminActive();
  }

  @Override
  public void onCreate() {
    ARMApplication.getApplication().ensureInitialized();
    FileLogger.verbose(TAG, "onCreate()");
    super.onCreate();

    if (isServiceNeeded(this)) {
      startCertificateForeground();
    }

    FileLogger.info(TAG, "Registering broadcast receivers");
    applicationListener = new ApplicationListener();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
    intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
    intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
    intentFilter.addDataScheme("package");
    DeviceUtils.registerReceiverCompat(this, applicationListener, intentFilter);

    IntentFilter intentFilter2 = new IntentFilter();
    intentFilter2.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    intentFilter2.addAction("com.welririo.client.systemservices.applications.INSTALL_DIALOG_SHOWN");
    intentFilter2.addAction("com.welririo.client.OPERATION_CONFIRMED");
    intentFilter2.addAction("com.welririo.client.OPERATION_DECLINED");
    intentFilter2.addAction("com.welririo.client.UNINSTALL_APP_SILENTLY");
    intentFilter2.addAction("com.welririo.client.INSTALL_APP_SILENTLY");
    DeviceUtils.registerReceiverCompat(this, applicationListener, intentFilter2);

    fileListener = new FileListener();
    IntentFilter fileIntentFilter = new IntentFilter();
    fileIntentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    DeviceUtils.registerReceiverCompat(this, fileListener, fileIntentFilter);

    locationReceiver = new LocationBroadcastReceiver();
    IntentFilter intentFilterLocation = new IntentFilter();
    intentFilterLocation.addAction(Intent.ACTION_BATTERY_LOW);
    intentFilterLocation.addAction("com.welririo.client.systemservices.location.TRACK_LOCATION");
    intentFilterLocation.addAction("com.welririo.client.systemservices.location.TRACK_LOCATION_SINGLE");
    DeviceUtils.registerReceiverCompat(this, locationReceiver, intentFilterLocation);

    shortcutListener = new ShortcutListener();
    IntentFilter intentFilter3 = new IntentFilter();
    intentFilter3.addAction(ShortcutListener.SHORTCUT_CREATED);
    DeviceUtils.registerReceiverCompat(this, shortcutListener, intentFilter3);

    if (KioskModeRunner.isSupported()) {
      IntentFilter kioskIntentFilter = KioskModeRunner.createIntentFilter();
      conditionalReceiver = KioskModeRunner.getInstance();
      DeviceUtils.registerReceiverCompat(this, conditionalReceiver, kioskIntentFilter);
    }

    dynamicReceivers.addAll(ARMApplication.getApplication().getAdminInitializers(this));
  }

  private void startCertificateForeground() {
    if (Build.VERSION.SDK_INT >= 34) {
      Notification notification = ServiceLocator.getNotificationSender().createForegroundNotification();
      ForegroundNotifier.startForegroundService(this, 600, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED);
    } else {
      startForeground(600, ServiceLocator.getNotificationSender().createForegroundNotification());
    }
  }

  @Override
  public void onDestroy() {
    FileLogger.verbose(TAG, "onDestroy()");
    super.onDestroy();
    unregisterReceiver(applicationListener);
    unregisterReceiver(fileListener);
    unregisterReceiver(locationReceiver);
    unregisterReceiver(shortcutListener);
    if (KioskModeRunner.isSupported()) {
      unregisterReceiver(conditionalReceiver);
    }
    Iterator iterator = dynamicReceivers.iterator();

    while (iterator.hasNext()) {
      try {
        unregisterReceiver((BroadcastReceiver) iterator.next());
      } catch (Exception exception) {
        FileLogger.warnWithThrowable(TAG, exception, "Failed to unregister receiver");
      }
      iterator.remove();
    }

  }

  @Override
  public void onLowMemory() {
    FileLogger.verbose(TAG, "onLowMemory()");
    super.onLowMemory();
  }

  @Override
  public void onRebind(Intent intent) {
    FileLogger.verbose(TAG, "onRebind()");
    super.onRebind(intent);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    FileLogger.verboseFormat(TAG, "onStartCommand(), intent=%s, flags=%s, startId=%s", intent, flags, startId);
    return START_STICKY;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    FileLogger.verbose(TAG, "onUnbind()");
    return super.onUnbind(intent);
  }
}
