/*
 * Periodically pairs stored GPS report times with NMEA status times and passes the matched status
 * ids, with the current time, to deleteNonMatchingData. schedule registers a unique periodic job.
 * doWork opens the NMEA database only when the location database holds timestamps. It then matches
 * each report time against a newest-first index of status times.
 */
package com.welririo.client.engine.scheduledjobs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import app.database.DatabaseFactory;
import app.database.ReportStore;
import app.database.StatusStore;

import logging.FileLogger;

public class NMEACleanUpJob extends Worker
{
    public NMEACleanUpJob(Context aContext, WorkerParameters aWorkerParameters)
    {
        super(aContext, aWorkerParameters);
    }

    /**
     * The comparison is reversed, so the TreeMap below iterates from the newest timestamp to the
     * oldest.
     */
    private static int compareDescending(Long lhs, Long rhs)
    {
        return rhs.compareTo(lhs);
    }

    public static void schedule()
    {
        FileLogger.debug("NMEACleanUpJob", "scheduleJob()");

        // Runs every 15 minutes within a 5-minute flex window; KEEP leaves an existing schedule
        // untouched on repeat calls.
        PeriodicWorkRequest.Builder builder =
                new PeriodicWorkRequest.Builder(NMEACleanUpJob.class, 15, TimeUnit.MINUTES, 5, TimeUnit.MINUTES)
                        .addTag("NMEACleanUpJob");

        WorkManager.getInstance().enqueueUniquePeriodicWork(
                "NMEACleanUpJob",
                ExistingPeriodicWorkPolicy.KEEP,
                builder.build()
        );
    }

    @NonNull
    @Override
    public Result doWork()
    {
        ReportStore reportStore = DatabaseFactory.createLocationDatabase(getApplicationContext());
        Map<?, Long> timeCountQueue = reportStore.getGpsTimestamps();

        long now = System.currentTimeMillis();

        if (!timeCountQueue.isEmpty())
        {
            List<Integer> reportsToBeDeleted = new ArrayList<>();
            StatusStore statusStore = DatabaseFactory.createNmeaDatabase(getApplicationContext());

            Map<Integer, Long> queue = statusStore.getTimestamps();
            // Keys are status times and values are status ids; statuses that share a time collapse
            // to one key holding the id put last.
            TreeMap<Long, Integer> statusIdsByReportTime = new TreeMap<>(NMEACleanUpJob::compareDescending);

            for (Map.Entry<Integer, Long> entry : queue.entrySet())
            {
                statusIdsByReportTime.put(entry.getValue(), entry.getKey());
            }

            // Newest first: take the first status whose time lies within 5 before the entry's time
            for (Map.Entry<?, Long> entry : timeCountQueue.entrySet())
            {
                for (Map.Entry<Long, Integer> innerEntry : statusIdsByReportTime.entrySet())
                {
                    if (innerEntry.getKey() <= entry.getValue() && innerEntry.getKey() >= entry.getValue() - 5)
                    {
                        reportsToBeDeleted.add(innerEntry.getValue());
                        break;
                    }

                    // An older status that reaches this check lies more than 5 before the report
                    // time, and every later entry is older still, so the search stops. For
                    // example, report 100 against statuses 103, 98 and 90 skips 103 and matches
                    // 98.
                    if (innerEntry.getKey() < entry.getValue())
                    {
                        break;
                    }
                }
            }

            statusStore.deleteNonMatchingData(now, reportsToBeDeleted);
            statusStore.close();
        }

        reportStore.close();
        return Result.success();
    }
}
