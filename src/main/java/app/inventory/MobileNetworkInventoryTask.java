package app.inventory;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import app.model.DeviceUtils;
import app.model.NetworkType;
import app.model.SimState;
import device.management.Inventory;
import logging.FileLogger;

/** Reports the mobile network: operator, roaming, home and current MCC/MNC, cell, network type and SIM. */
final class MobileNetworkInventoryTask implements InventoryTask {
  private static final String TAG = "MobileNetworkInventoryTask";

  private final Context context;

  public MobileNetworkInventoryTask(Context context) {
    this.context = context;
  }

  @Override
  public void collect(final Inventory report) {
    FileLogger.debug(TAG, "Starting mobile network inventory collection...");

    final TelephonyManager telephonyManager =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    if (telephonyManager == null) {
      FileLogger.error(TAG, "TelephonyManager is not available");
      return;
    }

    report.setSimState(SimState.fromValue(telephonyManager.getSimState()));

    final String operatorName = telephonyManager.getNetworkOperatorName();
    if (!TextUtils.isEmpty(operatorName)) {
      report.setOperatorName(operatorName);
    }
    report.setRoaming(telephonyManager.isNetworkRoaming());
    report.setRoamingEnabled(Settings.Global.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING, 0) == 1);

    // MCC is the first three digits of an operator numeric, MNC the rest.
    final String simOperator = telephonyManager.getSimOperator();
    if (simOperator != null && simOperator.length() > 3) {
      report.setHomeCountryCode(simOperator.substring(0, 3));
      report.setHomeNetworkCode(simOperator.substring(3));
    }
    final String networkOperator = telephonyManager.getNetworkOperator();
    if (networkOperator != null && networkOperator.length() > 3) {
      report.setCurrentCountryCode(networkOperator.substring(0, 3));
      report.setCurrentNetworkCode(networkOperator.substring(3));
    }

    if (DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
      try {
        final CellLocation cellLocation = telephonyManager.getCellLocation();
        if (cellLocation instanceof GsmCellLocation) {
          final GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
          if (gsmCellLocation.getCid() != -1) {
            report.setCellId(gsmCellLocation.getCid());
          }
          if (gsmCellLocation.getLac() != -1) {
            report.setLocationAreaCode(gsmCellLocation.getLac());
          }
        }
      } catch (SecurityException e) {
        FileLogger.warnWithThrowable(TAG, e, "Cell location is not available");
      }
    }

    if (DeviceUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
      try {
        report.setNetworkType(NetworkType.fromCode(String.valueOf(telephonyManager.getDataNetworkType())));

        final String imsi = telephonyManager.getSubscriberId();
        if (!TextUtils.isEmpty(imsi)) {
          report.setImsi(imsi);
        }
        final String iccid = telephonyManager.getSimSerialNumber();
        if (!TextUtils.isEmpty(iccid)) {
          report.setIccid(iccid);
        }
      } catch (SecurityException e) {
        // From Android 10 the SIM identifiers are only readable by a device or profile owner.
        FileLogger.warnWithThrowable(TAG, e, "SIM identifiers are not available");
      }
    } else {
      FileLogger.error(TAG, "READ_PHONE_STATE is not granted");
    }

    FileLogger.debug(TAG, "...finished mobile network inventory collection");
  }
}
