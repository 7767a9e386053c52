/*
 * Holds the shared body of the query jobs. doWork reads the agent settings and goes on only when
 * the client is configured and roaming is either allowed or not happening on mobile. In that case
 * it hands the two job-data flags to DeviceUtils.addConnectionTasks. Subclasses supply only the
 * name used in log lines.
 */
package com.welririo.client.engine.scheduledjobs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import logging.FileLogger;

import settings.AgentSettings;

import app.model.DeviceUtils;
import app.model.ServiceLocator;

public abstract class BaseQueryJob extends Worker
{
    protected BaseQueryJob(Context aContext, WorkerParameters aWorkerParameters)
    {
        super(aContext, aWorkerParameters);
    }

    /**
     * A null data object and a missing key both read as false, so jobs enqueued without input
     * data, as the periodic and retry jobs are, never force inventory sending or rescheduling.
     */
    private void runQuery(AgentSettings aTokenSettings, @Nullable Data aJobData)
    {
        boolean forceInventorySending = aJobData != null && aJobData.getBoolean("force_inventory_sending", false);
        boolean reschedulePeriodicQueryJob = aJobData != null && aJobData.getBoolean("reschedule_periodic_query_job", false);

        DeviceUtils.addConnectionTasks(aTokenSettings, forceInventorySending, reschedulePeriodicQueryJob);
    }

    @NonNull
    @Override
    public Result doWork()
    {
        FileLogger.debug(getJobName(), "doWork()");

        AgentSettings tokenSettings = ServiceLocator.getAgentSettings();

        if (tokenSettings.isClientConfigured())
        {
            if (tokenSettings.isRoamingAllowed() || !DeviceUtils.isRoamingOnMobile(getApplicationContext()))
            {
                runQuery(tokenSettings, getInputData());
            }
            else
            {
                FileLogger.debug(getJobName(), "doWork(), device is roaming and roaming is not allowed -> not querying");
            }
        }
        else
        {
            FileLogger.debug(getJobName(), "doWork(), client not configured -> not querying");
        }

        // Success is returned even when the query was skipped, so WorkManager does not retry a
        // skipped run.
        return Result.success();
    }

    protected abstract String getJobName();
}
