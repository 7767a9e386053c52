package com.welririo.client.engine;

import app.data.DeploymentRecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.TimeZone;

import app.model.ProcessStatus;
import app.model.ShortcutType;
import app.model.DeviceUtils;

import logging.FileLogger;

import app.database.DatabaseFactory;
import app.database.ScheduleStore;

/**
 * <p>Listens to shortcut creation events, determines if creation was successful
 * and marks the policy as completed if it was.</p>
 *
 */
public class ShortcutListener extends BroadcastReceiver {

  public static final String SHORTCUT_CREATED = "com.welririo.client.SHORTCUT_CREATED";

  private static final String TAG = "ShortcutListener";

  @Override
  public void onReceive(Context context, Intent intent) {
    FileLogger.verbose(TAG, "onReceive(), action=" + intent.getAction());

    if (intent.getAction().equals(SHORTCUT_CREATED)) {
      String shortcutType = intent.getStringExtra("type");
      String identifier = intent.getStringExtra("identifier");

      if (identifier != null && shortcutType != null) {
        switch (ShortcutType.fromCode(shortcutType)) {
          case APPLICATION:
            FileLogger.debug(TAG, "Application shortcut successfully created");
            break;
          case WEBSITE:
            ScheduleStore schedules = DatabaseFactory.createDeploymentDatabase(context);
            DeploymentRecord deploymentRecord = schedules.loadByGuid(identifier);
            if (deploymentRecord == null) {
              FileLogger.warn(TAG, "onReceive(), couldn't load a policy from database with identifier "+identifier);
            } else {
              deploymentRecord.setStatus(ProcessStatus.COMPLETED);
              deploymentRecord.setEndTime(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
              deploymentRecord.setCurrentStatusReported(false);
              schedules.saveSchedule(deploymentRecord);
              DeviceUtils.wakeUpForQuery();
            }
            schedules.close();
            break;
          default:
            throw new IllegalArgumentException("Unknown shortcut type: "+shortcutType);
        }
      } else {
        FileLogger.warn(TAG, "onReceive(), missing identifier or type (type="+shortcutType+", identifier="+identifier+")");
      }
    }
  }
}
