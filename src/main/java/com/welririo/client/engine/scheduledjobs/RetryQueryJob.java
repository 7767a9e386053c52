/*
 * Retries a query after a delay that grows with the retry count kept in the agent settings.
 * scheduleRetry maps the count to a wait, or gives up and resets the count. When the retry runs,
 * doWork performs the shared query and then re-registers the periodic query job.
 */
package com.welririo.client.engine.scheduledjobs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import settings.AgentSettings;

import app.model.ServiceLocator;

import logging.FileLogger;

public class RetryQueryJob extends BaseQueryJob
{
    public RetryQueryJob(Context aContext, WorkerParameters aWorkerParameters)
    {
        super(aContext, aWorkerParameters);
    }

    public static void scheduleRetry()
    {
        AgentSettings tokenSettings = ServiceLocator.getAgentSettings();

        int retryCount = tokenSettings.getRetryCount();

        int waitTimeInSeconds;

        // Only counts 1 to 6 have a wait. A count of 0, a negative count or anything above 6 falls
        // to the default of 0, which means giving up.
        switch (retryCount)
        {
            case 1: waitTimeInSeconds = 5; break; // 5 seconds
            case 2: waitTimeInSeconds = 10; break; // 10 seconds
            case 3: waitTimeInSeconds = 0x1e; break; // 30 seconds
            case 4: waitTimeInSeconds = 0x3c; break; // 1 minute
            case 5: waitTimeInSeconds = 0x12c; break; // 5 minutes
            case 6: waitTimeInSeconds = 0x258; break; // 10 minutes

            default: waitTimeInSeconds = 0;
        }

        FileLogger.debug("RetryQueryJob", "scheduleJob()"
                + ", retryCount=" + retryCount
                + ", waitTimeInSeconds=" + waitTimeInSeconds
        );

        if (waitTimeInSeconds == 0)
        {
            FileLogger.info("RetryQueryJob", "scheduleJob(), giving up after multiple retries");

            // The count is only reset here and never raised.
            tokenSettings.edit()
                    .setRetryCount(0)
                    .commit();
        }
        else
        {
            OneTimeWorkRequest.Builder jobRequestBuilder =
                    new OneTimeWorkRequest.Builder(RetryQueryJob.class)
                            .addTag("RetryQueryJob")
                            .setInitialDelay(waitTimeInSeconds, TimeUnit.SECONDS);

            if (tokenSettings.isNetworkRequiredToQuery())
            {
                jobRequestBuilder.setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                );
            }

            // REPLACE keeps at most one retry pending, restarting its delay from this call.
            WorkManager.getInstance().enqueueUniqueWork(
                    "RetryQueryJob",
                    ExistingWorkPolicy.REPLACE,
                    jobRequestBuilder.build()
            );
        }
    }

    @NonNull
    @Override
    public Result doWork()
    {
        // The periodic job is re-registered after every retry, whatever the query did, and the
        // base result, which is always success, is passed on.
        Result result = super.doWork();
        PeriodicQueryJob.schedulePeriodic();
        return result;
    }

    @Override
    protected String getJobName()
    {
        return "RetryQueryJob";
    }
}
