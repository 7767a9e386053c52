/*
 * Reschedules querying when the query interval, roaming or server guid preference changes, by
 * cancelling existing query jobs and scheduling a new initial query. Also offers static helpers
 * that cancel WorkManager work by tag or by id.
 */
package device.power;

import android.content.SharedPreferences;

import app.model.DeviceUtils;

import com.welririo.client.engine.scheduledjobs.InitialQueryJob;

import java.util.UUID;

import logging.FileLogger;

import androidx.work.WorkManager;

public class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
    public static void cancelJobByTag(final String s) {
        WorkManager.getInstance().cancelAllWorkByTag(s);
    }
    
    public static void cancelJobById(final UUID uuid) {
        WorkManager.getInstance().cancelWorkById(uuid);
    }
    
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String s) {
        FileLogger.verbose("JobScheduler", "onSharedPreferenceChanged(), aKey=" + s);
        // Any other key is ignored. A null key matches none of these, because equals is called on
        // the constant strings.
        if ("query_interval_minutes".equals(s) || "roaming_allowed".equals(s) || "server_guid".equals(s)) {
            DeviceUtils.cancelQueryJobs();
            InitialQueryJob.scheduleQuery(false, false);
        }
    }
}
