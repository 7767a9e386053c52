package app.inventory;

import android.os.Build;

import java.util.Locale;

import device.management.Inventory;
import logging.FileLogger;

/** Reports the operating system: version, firmware build, language and security patch level. */
final class OperatingSystemInventoryTask implements InventoryTask {
  private static final String TAG = "OperatingSystemInventoryTask";

  @Override
  public void collect(final Inventory report) {
    FileLogger.debug(TAG, "Starting operating system inventory collection...");

    report.setOsVersion(Build.VERSION.RELEASE);
    report.setFirmware(Build.DISPLAY);
    report.setLanguage(Locale.getDefault().toString());
    report.setSecurityPatchLevel(Build.VERSION.SECURITY_PATCH);

    FileLogger.debug(TAG, "...finished operating system inventory collection");
  }
}
