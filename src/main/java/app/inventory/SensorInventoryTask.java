/*
 * Lists every sensor the SensorManager knows and adds each to the report with its mapped
 * SensorType, name, vendor and power draw.
 */
package app.inventory;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import app.model.SensorType;
import device.management.Inventory;
import logging.FileLogger;

final class SensorInventoryTask implements InventoryTask {
  private static final String TAG = "SensorInventoryTask";

  private final Context context;

  public SensorInventoryTask(final Context context) {
    this.context = context;
  }

  @Override
  public void collect(final Inventory report) {
    FileLogger.debug(TAG, "Starting sensor inventory collection...");

    final SensorManager sensorManager = (SensorManager) context.getSystemService(
        Context.SENSOR_SERVICE);
    // -1 is the value of Sensor.TYPE_ALL, so sensors of every type are returned rather than a
    // single type.
    for (final Sensor sensor : sensorManager.getSensorList(-1)) {
      report.addSensor(SensorType.fromValue(sensor.getType()), sensor.getName(), sensor.getVendor(),
          sensor.getPower());
    }

    FileLogger.debug(TAG, "...finished sensor inventory collection");
  }
}
