/*
 * Registers the recurring query job, whose runs go through BaseQueryJob.doWork with no input data.
 * schedulePeriodic rebuilds the request from the current agent settings each time it is called.
 */
package com.welririo.client.engine.scheduledjobs;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import settings.AgentSettings;

import app.model.ServiceLocator;

import logging.FileLogger;

public class PeriodicQueryJob extends BaseQueryJob
{
    public PeriodicQueryJob(Context aContext, WorkerParameters aWorkerParameters)
    {
        super(aContext, aWorkerParameters);
    }

    public static void schedulePeriodic()
    {
        FileLogger.debug("PeriodicQueryJob", "scheduleJob()");

        AgentSettings tokenSettings = ServiceLocator.getAgentSettings();

        // The interval is clamped to at least 15 minutes, the shortest period WorkManager allows.
        // The flex window is half of it by integer division: 60 gives a 30-minute flex, and 15
        // gives 7.
        long queryInterval = Math.max(tokenSettings.getQueryIntervalMinutes(), 15L);

        PeriodicWorkRequest.Builder jobRequestBuilder =
                new PeriodicWorkRequest.Builder(PeriodicQueryJob.class, queryInterval, TimeUnit.MINUTES, queryInterval / 2, TimeUnit.MINUTES)
                        .addTag("PeriodicQueryJob");

        if (tokenSettings.isNetworkRequiredToQuery())
        {
            jobRequestBuilder.setConstraints(new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            );
        }

        PeriodicWorkRequest jobRequest = jobRequestBuilder.build();

        // REPLACE swaps out the existing periodic job, so a changed interval or network
        // requirement takes effect on the next call.
        WorkManager.getInstance().enqueueUniquePeriodicWork(
                "PeriodicQueryJob",
                ExistingPeriodicWorkPolicy.REPLACE,
                jobRequest
        );
    }

    @Override
    protected String getJobName()
    {
        return "PeriodicQueryJob";
    }
}
