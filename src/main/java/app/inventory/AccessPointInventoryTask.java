/*
 * Collects the device's saved WiFi network configurations into the inventory report as SSID and
 * state pairs. It first asks the WiFi facade whether the hotspot is on and, if so, reports no
 * networks at all. A failed hotspot query is treated as off, so collection still proceeds.
 */
package app.inventory;

import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import java.util.List;

import app.model.ServiceLocator;
import app.model.ToggleState;
import device.management.Inventory;
import logging.FileLogger;
import wifi.WifiException;
import wifi.WifiManagerFacade;

final class AccessPointInventoryTask implements InventoryTask {
  private static final String TAG = "AccessPointInventoryTask";

  @Override
  public void collect(final Inventory report) {
    FileLogger.debug(TAG, "Starting access point inventory collection...");

    final WifiManagerFacade wifiManager = ServiceLocator.getWifiManagerFacade();
    // Without a facade nothing is collected, but the closing debug log still runs.
    if (wifiManager == null) {
      FileLogger.warn(TAG, "Could not initialize WiFi manager");
    } else {
      // Skip access point inventory collection while the WiFi hotspot is enabled
      boolean apIsEnabled;
      try {
        apIsEnabled = wifiManager.isWifiApEnabled();
      } catch (final WifiException e) {
        FileLogger.warn(TAG, "Could not retrieve WiFi hotspot status");
        apIsEnabled = false;
      }

      if (apIsEnabled) {
        FileLogger.info(TAG, "WiFi hostpot is enabled, skipping access point inventory collection");
      } else {
        final List<WifiConfiguration> accessPoints = wifiManager.getConfiguredNetworks();

        FileLogger.verboseFormat(TAG, "Wifi accesspoints found: %d", accessPoints.size());

        for (final WifiConfiguration accessPoint : accessPoints) {
          if (accessPoint != null && !TextUtils.isEmpty(accessPoint.SSID)) {
            // Every double quote is removed, so a stored SSID of "Office" with its surrounding
            // quotes is reported as Office. Entries that are null or have an empty SSID are
            // skipped.
            report.addAccessPoint(accessPoint.SSID.replace("\"", ""),
                ToggleState.fromValue(accessPoint.status));
          }
        }
      }
    }

    FileLogger.debug(TAG, "...finished access point inventory collection");
  }
}
