/*
 * Asks the package manager for a fixed set of system features and adds the matching DeviceFeature
 * entry for each one present, plus HARDWARE_KEYBOARD from the resource configuration. Each check
 * is independent, so the report gets zero or more entries in the order the checks appear, and
 * nothing is added for an absent feature.
 */
package app.inventory;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import app.model.DeviceFeature;
import device.management.Inventory;
import logging.FileLogger;

/**
 * Inventory task that reports which hardware features are available on the device.
 */
final class DeviceFeaturesInventoryTask implements InventoryTask {
  private static final String TAG = "DeviceFeaturesInventoryTask";

  private final Context context;

  public DeviceFeaturesInventoryTask(final Context context) {
    this.context = context;
  }

  @SuppressWarnings("deprecation")
  @Override
  public void collect(final Inventory report) {
    FileLogger.debug(TAG, "Starting device feature inventory collection...");

    final PackageManager pm = context.getPackageManager();

    if (pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
      report.addDeviceFeature(DeviceFeature.BLUETOOTH);
    }

    if (pm.hasSystemFeature(PackageManager.FEATURE_WIFI)) {
      report.addDeviceFeature(DeviceFeature.WIFI);
    }

    if (pm.hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT)) {
      report.addDeviceFeature(DeviceFeature.WIFI_DIRECT);
    }

    if (pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) {
      report.addDeviceFeature(DeviceFeature.TOUCHSCREEN);
    }

    // Multitouch is checked on its own, so a device can report TOUCHSCREEN without MULTITOUCH.
    if (pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {
      report.addDeviceFeature(DeviceFeature.MULTITOUCH);
    }

    // The keyboard type comes from the current configuration rather than the package manager. Any
    // value other than KEYBOARD_NOKEYS, including KEYBOARD_UNDEFINED, counts as a hardware
    // keyboard.
    if (context.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS) {
      report.addDeviceFeature(DeviceFeature.HARDWARE_KEYBOARD);
    }

    // This is the same FEATURE_CAMERA check the camera inventory uses before opening cameras.
    if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
      report.addDeviceFeature(DeviceFeature.CAMERA);
    }

    if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
      report.addDeviceFeature(DeviceFeature.TELEPHONY);
    }

    if (pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
      report.addDeviceFeature(DeviceFeature.GPS);
    }

    if (pm.hasSystemFeature(PackageManager.FEATURE_NFC)) {
      report.addDeviceFeature(DeviceFeature.NFC);
    }

    FileLogger.debug(TAG, "...finished device feature inventory collection");
  }
}
