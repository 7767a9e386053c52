/*
 * Reports each SIM slot's state, device identifier, IMSI, ICCID and phone number, and requires
 * both a TelephonyManager and READ_PHONE_STATE. From Android O, one record is added per slot using
 * slot-indexed telephony calls and the slot's active subscription. On older versions, a single
 * record is built from the device-wide calls. A SecurityException at any point ends collection, so
 * slots not yet reached are not reported.
 */
package app.inventory;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.model.SimState;
import app.model.DeviceUtils;
import device.management.Inventory;
import logging.FileLogger;

final class SimInventoryTask implements InventoryTask {
  private static final String TAG = "SIMInventoryTask";

  private final Context context;

  public SimInventoryTask(Context context) {
    this.context = context;
  }

  @Override
  public void collect(final Inventory report) {
    FileLogger.debug(TAG, "Starting SIM inventory collection...");

    final TelephonyManager telephonyManager =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    if (telephonyManager == null || !DeviceUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
      FileLogger.error(TAG, "TelephonyManager or READ_PHONE_STATE is not available");
    } else {
      try {
        // IMSI and ICCID are read once from the device-wide calls and used by both branches.
        final String imsi = telephonyManager.getSubscriberId();
        final String iccid = telephonyManager.getSimSerialNumber();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          final int phoneCount = DeviceUtils.getPhoneCount(telephonyManager);

          FileLogger.verboseFormat(TAG, "SIM slot count: %d", phoneCount);

          final SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(
              Context.TELEPHONY_SUBSCRIPTION_SERVICE);

          // A missing subscription manager is only logged. The slots are still reported, but
          // without IMSI, ICCID or phone number.
          if (subscriptionManager == null) {
            FileLogger.error(TAG, "Subscription manager is not available");
          }

          for (int slot = 0; slot < phoneCount; slot++) {
            final int simState = telephonyManager.getSimState(slot);
            final int phoneType = telephonyManager.getPhoneType();
            final String imei;
            // GSM phones give the slot's IMEI, and any phone type other than GSM or CDMA falls
            // back to the slot's generic device id.
            switch (phoneType) {
              case TelephonyManager.PHONE_TYPE_CDMA:
                // For CDMA return MEID
                imei = telephonyManager.getMeid(slot);
                break;
              case TelephonyManager.PHONE_TYPE_GSM:
                imei = telephonyManager.getImei(slot);
                break;
              default:
                imei = DeviceUtils.getDeviceIdForSlot(telephonyManager, slot);
            }

            String slotImsi = null, slotIccid = null, phoneNumber = null;

            final boolean isApi31OrNewer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
            // READ_PHONE_NUMBERS is required only from API 31. Below that, the subscription is
            // read with READ_PHONE_STATE alone.
            final boolean hasPhoneNumbersPermission = !isApi31OrNewer ||
                DeviceUtils.hasPermission(context, Manifest.permission.READ_PHONE_NUMBERS);
            if (subscriptionManager != null && hasPhoneNumbersPermission) {
              final SubscriptionInfo subscriptionInfo =
                  subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slot);
              if (subscriptionInfo != null) {
                phoneNumber = subscriptionInfo.getNumber();
                slotIccid = subscriptionInfo.getIccId();
                // We rely on IMSI-ICCID association
                if (!TextUtils.isEmpty(slotIccid) && slotIccid.equals(iccid)) {
                  slotImsi = imsi;
                }
              }
            }
            report.addSim(slot, SimState.fromValue(simState), imei, slotImsi, slotIccid, phoneNumber);
          }
        } else {
          final int simState = telephonyManager.getSimState();
          final String imei = DeviceUtils.getImei(context);
          final String phoneNumber = telephonyManager.getLine1Number();
          // -1 marks a record that is not tied to a specific slot.
          report.addSim(-1, SimState.fromValue(simState), imei, imsi, iccid, phoneNumber);
        }
      } catch (final SecurityException ex) {
        FileLogger.warnWithThrowable(TAG, ex,
            "Security exception while retrieving SIM card data");
      }
    }

    FileLogger.debug(TAG, "...finished SIM inventory collection");
  }
}
