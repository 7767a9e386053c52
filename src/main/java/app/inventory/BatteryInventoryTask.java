/*
 * Reads the sticky battery status broadcast once, for ACTION_BATTERY_CHANGED, and copies charge
 * level, technology, voltage, temperature and health into the report. Each value except health is
 * set only when its extra is present or meaningful, so missing extras leave those report fields
 * untouched.
 */
package app.inventory;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.TextUtils;

import app.model.BatteryHealth;
import app.model.DeviceUtils;
import device.management.Inventory;
import logging.FileLogger;

final class BatteryInventoryTask implements InventoryTask {
  private static final String TAG = "BatteryInventoryTask";

  private final Context context;

  public BatteryInventoryTask(Context context) {
    this.context = context;
  }

  @Override
  public void collect(final Inventory report) {
    FileLogger.debug(TAG, "Starting battery inventory collection...");

    final IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

    // A null receiver is passed because only the current sticky intent is wanted. A null result
    // skips all battery fields.
    final Intent battery = DeviceUtils.registerReceiverCompat(context, null, intentFilter);

    if (battery != null) {
      // Battery charge level
      final int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, Integer.MIN_VALUE);
      final int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, Integer.MIN_VALUE);
      float chargeLevel;
      if (level != Integer.MIN_VALUE && scale != Integer.MIN_VALUE) {
        // Level is scaled to a percentage, so level 45 on scale 50 gives 90.0. Integer.MIN_VALUE
        // marks a missing extra and skips the field.
        chargeLevel = (float) level / (float) scale * 100F;
        report.setBatteryChargeLevel(chargeLevel);
      }

      // Battery technology
      final String technology = battery.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
      if (!TextUtils.isEmpty(technology)) {
        report.setBatteryTechnology(technology);
      }

      // Battery voltage (V)
      final float voltage = battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000F;
      if (voltage > 0F) {
        report.setBatteryVoltage(voltage);
      }

      // Battery temperature
      final int rawTemperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.MIN_VALUE);
      // Temperature arrives in tenths of a degree, so 275 becomes 27.5. The division runs before
      // the presence check, but its result is only used when the extra was present.
      final float temperature = (float) rawTemperature / 10;
      if (rawTemperature != Integer.MIN_VALUE) {
        report.setBatteryTemperature(temperature);
      }

      // Battery health
      report.setBatteryHealth(BatteryHealth.fromValue(battery.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)));

      FileLogger.debug(TAG, "...finished battery inventory collection");
    } else {
      // No battery data available, sending no data.
      FileLogger.debug(TAG, "...could not gather battery inventory");
    }
  }
}
