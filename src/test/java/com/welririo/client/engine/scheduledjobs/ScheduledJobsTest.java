package com.welririo.client.engine.scheduledjobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;


import app.model.DeploymentType;
import app.model.ServiceLocator;
import testing.TestDevice;
import testing.Work;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ScheduledJobsTest {

    @Test
    public void alarmNotificationTimesOutThroughNotificationTimeoutJob() throws Exception {
        Application app = TestDevice.start();
        Work.start(app);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        ServiceLocator.getNotificationHandler().showPlayAlarmSoundNotification();
        Notification alarm = shadowOf(notifications).getNotification(140);
        assertNotNull(alarm);
        assertEquals("channel_alarm", alarm.getChannelId());
        assertTrue((alarm.flags & Notification.FLAG_INSISTENT) != 0);

        assertEquals(ListenableWorker.Result.success(), Work.run(app, "NotificationTimeoutJob"));
        assertNull(shadowOf(notifications).getNotification(140));
    }

    @Test
    public void appInstallTimeoutTellsTheConfirmationDialogWhichKindTimedOut() throws Exception {
        Application app = TestDevice.start();
        Work.start(app);
        AppInstallTimeoutJob.scheduleTimeout("com.example.notes", DeploymentType.UNDEPLOYMENT);

        assertEquals(ListenableWorker.Result.success(), Work.run(app, "AppInstallTimeoutJob"));
        Intent timeout = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.welririo.client.systemservices.applications.INSTALL_TIMED_OUT".equals(sent.getAction())) timeout = sent;
        }
        assertNotNull(timeout);
        assertEquals("com.example.notes", timeout.getStringExtra("identifier"));
        assertEquals("app_uninstall", timeout.getStringExtra("type"));
    }

    @Test
    public void initialQueryStartsTheConnectionOfAConfiguredClient() throws Exception {
        Application app = TestDevice.start();
        Work.start(app);
        // A closed loopback port: the connection the query starts fails at once.
        ServiceLocator.getAgentSettings().edit().setServerGuid("server-1").setServerAddress("http://127.0.0.1:9").commit();
        long noConnection = ServiceLocator.getAgentSettings().getNextConnection();

        long before = System.currentTimeMillis();
        InitialQueryJob.scheduleQuery(true, false);
        assertEquals(noConnection, ServiceLocator.getAgentSettings().getNextConnection());
        assertEquals(ListenableWorker.Result.success(), Work.run(app, "InitialQueryJob"));
        assertTrue(ServiceLocator.getAgentSettings().getNextConnection() > before);
    }

    @Test
    public void retryQueryGivesUpAfterSixRetriesAndARetryRestoresThePeriodicQuery() throws Exception {
        Application app = TestDevice.start();
        Work.start(app);
        WorkManager workManager = WorkManager.getInstance(app);

        ServiceLocator.getAgentSettings().edit().setRetryCount(7).commit();
        RetryQueryJob.scheduleRetry();
        assertEquals(0, ServiceLocator.getAgentSettings().getRetryCount());
        assertTrue(workManager.getWorkInfosForUniqueWork("RetryQueryJob").get().isEmpty());

        ServiceLocator.getAgentSettings().edit().setRetryCount(3).commit();
        RetryQueryJob.scheduleRetry();
        assertEquals(ListenableWorker.Result.success(), Work.run(app, "RetryQueryJob"));
        assertEquals(WorkInfo.State.ENQUEUED, Work.enqueued(app, "PeriodicQueryJob").getState());
    }
}
