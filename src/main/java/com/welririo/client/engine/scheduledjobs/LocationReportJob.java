/*
 * Queues a location report one minute ahead, and when it runs adds the shared LocationTask
 * instance to the system clock.
 */
package com.welririo.client.engine.scheduledjobs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.deployment.LocationTask;

import java.util.concurrent.TimeUnit;

import app.model.ServiceLocator;

import logging.FileLogger;

public class LocationReportJob extends Worker
{
    public LocationReportJob(Context aContext, WorkerParameters aWorkerParameters)
    {
        super(aContext, aWorkerParameters);
    }

    public static String scheduleReport()
    {
        FileLogger.debug("LocationReportJob", "scheduleJob()");

        final OneTimeWorkRequest jobRequest =
                new OneTimeWorkRequest.Builder(LocationReportJob.class)
                        .setInitialDelay(60000L, TimeUnit.MILLISECONDS)
                        .addTag("LocationReportJob")
                        .build();

        // KEEP leaves a pending report in place and drops this request, so repeated calls within
        // the minute never push the report later. The returned id is then that of the dropped
        // request.
        WorkManager.getInstance().enqueueUniqueWork(
                "LocationReportJob",
                ExistingWorkPolicy.KEEP,
                jobRequest
        );

        return jobRequest.getId().toString();
    }

    @NonNull
    @Override
    public Result doWork()
    {
        // The job returns success as soon as the task is added, whatever the task later does.
        ServiceLocator.getSystemClock().addTask(LocationTask.getInstance());
        return Result.success();
    }
}
