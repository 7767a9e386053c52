/*
 * Records the on or off state of the location providers, the location service, NFC, Bluetooth and
 * the WiFi hotspot in the report, each under its own LocationSource key. Location states come
 * straight from the LocationTracker. The radios are reported as NOT_SUPPORTED when their manager
 * or adapter is missing, and the hotspot as UNKNOWN when its query fails.
 */
package app.inventory;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.nfc.NfcManager;

import app.location.LocationTracker;
import app.model.LocationProvider;
import app.model.LocationSource;
import app.model.SwitchState;
import app.model.ServiceLocator;
import device.management.Inventory;
import logging.FileLogger;
import wifi.WifiException;
import wifi.WifiManagerFacade;

final class ServiceStateInventoryTask implements InventoryTask {
  private static final String TAG = "ServiceStateInventoryTask";

  private final Context context;

  public ServiceStateInventoryTask(final Context context) {
    this.context = context;
  }

  @Override
  public void collect(final Inventory report) {
    FileLogger.debug(TAG, "Starting service state inventory collection...");

    // The tracker's states are passed through unchanged, in the fixed order GPS, network, passive,
    // then overall service.
    final LocationTracker locationTracker = ServiceLocator.getLocationTracker();
    // Check for Location providers
    report.addServiceState(LocationSource.GPS_LOCATION_PROVIDER, locationTracker.getProviderState(LocationProvider.GPS));
    report.addServiceState(LocationSource.NETWORK_LOCATION_PROVIDER, locationTracker.getProviderState(LocationProvider.NETWORK));
    report.addServiceState(LocationSource.PASSIVE_LOCATION_PROVIDER, locationTracker.getProviderState(LocationProvider.PASSIVE));
    report.addServiceState(LocationSource.LOCATION_SERVICE, locationTracker.getServiceState());

    // Check for NFC
    NfcManager nfcManager;

    try {
      // Any exception while getting the NFC service is caught and treated like a missing manager,
      // which yields NOT_SUPPORTED.
      nfcManager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
    } catch (final Exception e) {
      nfcManager = null;
      FileLogger.warn(TAG, "Error while requesting NFC manager");
    }

    // A manager whose default adapter is null also counts as NOT_SUPPORTED rather than DISABLED.
    if (nfcManager == null || nfcManager.getDefaultAdapter() == null) {
      report.addServiceState(LocationSource.NFC, SwitchState.NOT_SUPPORTED);
    } else {
      report.addServiceState(LocationSource.NFC,
          nfcManager.getDefaultAdapter().isEnabled() ? SwitchState.ENABLED : SwitchState.DISABLED);
    }

    // Check for Bluetooth
    BluetoothAdapter bluetoothAdapter = null;

    // Bluetooth is looked up through BluetoothManager, and either a null manager or a null adapter
    // yields NOT_SUPPORTED.
    final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

    if (bluetoothManager != null) {
      bluetoothAdapter = bluetoothManager.getAdapter();
    }

    if (bluetoothAdapter == null) {
      report.addServiceState(LocationSource.BLUETOOTH, SwitchState.NOT_SUPPORTED);
    } else {
      report.addServiceState(LocationSource.BLUETOOTH, bluetoothAdapter.isEnabled()
          ? SwitchState.ENABLED : SwitchState.DISABLED);
    }

    // Check for WiFi hotspot state
    final WifiManagerFacade wifiManager = ServiceLocator.getWifiManagerFacade();

    try {
      // A WifiException maps to UNKNOWN, so the hotspot entry is added on both paths.
      report.addServiceState(LocationSource.WIFI_HOTSPOT,
          wifiManager.isWifiApEnabled() ? SwitchState.ENABLED : SwitchState.DISABLED);
    } catch (final WifiException e) {
      FileLogger.warn(TAG, "Failed to retrieve WiFi hotspot state");
      report.addServiceState(LocationSource.WIFI_HOTSPOT, SwitchState.UNKNOWN);
    }

    FileLogger.debug(TAG, "...finished service state inventory collection");
  }
}
