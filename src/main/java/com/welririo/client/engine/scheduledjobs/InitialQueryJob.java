/*
 * Schedules one query whose start depends on how long ago the last connection was. scheduleQuery
 * computes what is left of the query interval and enqueues a unique one-shot job with that delay.
 * It also flags the query to reschedule the periodic job. The run itself goes through
 * BaseQueryJob.doWork.
 */
package com.welririo.client.engine.scheduledjobs;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import logging.FileLogger;

import settings.AgentSettings;

import app.model.ServiceLocator;

public class InitialQueryJob extends BaseQueryJob
{
    public InitialQueryJob(Context aContext, WorkerParameters aWorkerParameters)
    {
        super(aContext, aWorkerParameters);
    }

    public static void scheduleQuery(boolean aForceQuery, boolean aForceInventorySending)
    {
        AgentSettings tokenSettings = ServiceLocator.getAgentSettings();

        if (tokenSettings.isMissingIdentifiers() && !aForceQuery)
        {
            FileLogger.info(
                    "InitialQueryJob",
                    "scheduleJob(), ignoring scheduling of next query (device has no valid identifiers)"
            );
        }
        else
        {
            long lastConnection = tokenSettings.getLastConnection();
            long queryInterval = tokenSettings.getQueryIntervalMinutes() * 60000L;
            long elapsedTime = new Date().getTime() - lastConnection;

            // The query starts almost at once in three cases: when it is forced, when no
            // connection was ever recorded (zero or less), or when more than one whole interval
            // has passed.
            boolean queryImmediately =
                    aForceQuery ||
                            lastConnection <= 0 ||
                            elapsedTime > queryInterval;

            // Otherwise it waits out the rest of the interval. With a 60-minute interval
            // (3,600,000 ms) and a connection 20 minutes ago (1,200,000 ms), startTime is
            // 2,400,000 ms. When the elapsed time equals the interval exactly, the difference is 0
            // and the 500 ms floor applies.
            long startTime = queryImmediately
                    ? 500L
                    : Math.max(500L, queryInterval - elapsedTime);

            FileLogger.debug("InitialQueryJob", "scheduleJob()"
                    + ", lastConnection=" + lastConnection
                    + ", queryInterval=" + queryInterval
                    + ", queryImmediately=" + queryImmediately
                    + ", startTime=" + startTime
                    + ", aForceQuery=" + aForceQuery
                    + ", aForceInventorySending=" + aForceInventorySending
            );

            Data data = new Data.Builder()
                    .putBoolean("force_inventory_sending", aForceInventorySending)
                    .putBoolean("reschedule_periodic_query_job", true)
                    .build();

            OneTimeWorkRequest.Builder jobRequestBuilder =
                    new OneTimeWorkRequest.Builder(InitialQueryJob.class)
                            .addTag("InitialQueryJob")
                            .setInitialDelay(startTime, TimeUnit.MILLISECONDS)
                            .setInputData(data);

            // REPLACE drops any initial query still pending, so only the latest call's delay and
            // flags take effect.
            WorkManager.getInstance().enqueueUniqueWork(
                    "InitialQueryJob",
                    ExistingWorkPolicy.REPLACE,
                    jobRequestBuilder.build()
            );
        }
    }

    @Override
    protected String getJobName()
    {
        return "InitialQueryJob";
    }
}
