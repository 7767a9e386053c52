/*
 * Cancels a notification one minute after its timeout is scheduled. scheduleTimeout stores the
 * notification id as input and enqueues a single named job. doWork reads the id back and cancels
 * that notification. For id 140 it also clears the certificate manager.
 */
package com.welririo.client.engine.scheduledjobs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import app.model.ServiceLocator;

import logging.FileLogger;

public class NotificationTimeoutJob extends Worker
{
    public NotificationTimeoutJob(Context aContext, WorkerParameters aWorkerParameters)
    {
        super(aContext, aWorkerParameters);
    }

    public static void scheduleTimeout(int aNotificationId)
    {
        FileLogger.debug("NotificationTimeoutJob", "scheduleJob(), aNotificationId=" + aNotificationId);

        final Data data = new Data.Builder()
                .putInt("identifier", aNotificationId)
                .build();

        final OneTimeWorkRequest.Builder jobRequestBuilder =
                new OneTimeWorkRequest.Builder(NotificationTimeoutJob.class)
                        .setInitialDelay(60000L, TimeUnit.MILLISECONDS)
                        .setInputData(data)
                        .addTag("NotificationTimeoutJob");

        // Every timeout shares one unique name with REPLACE, so scheduling a timeout for any
        // notification discards the one still pending, whichever id it held.
        WorkManager.getInstance().enqueueUniqueWork(
                "NotificationTimeoutJob", ExistingWorkPolicy.REPLACE, jobRequestBuilder.build()
        );
    }

    @NonNull
    @Override
    public Result doWork()
    {
        boolean isSuccess = false;

        int notificationId = getInputData().getInt("identifier", 0);

        FileLogger.debug("NotificationTimeoutJob", "doWork(), notificationId=" + notificationId);

        // A missing id reads as 0; zero or negative ids do nothing and end the job in failure.
        if (notificationId > 0)
        {
            ServiceLocator.getNotificationSender().cancelNotification(notificationId);

            if (notificationId == 140)
            {
                ServiceLocator.getCertificateManager().clear();
            }

            isSuccess = true;
        }

        return isSuccess ? Result.success() : Result.failure();
    }
}
