package app.deployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.ContentValues;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import app.data.PendingMessage;
import app.database.ConfigStore;
import app.database.DatabaseFactory;
import app.database.ShortcutStore;
import app.model.DeviceCommand;
import app.model.MessageState;
import app.model.ServiceLocator;
import app.model.TaskStatus;
import testing.LoopbackServer;
import testing.ManagedDevice;
import testing.Screens;
import testing.TestDevice;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class QueryTaskTest {

    private Application app;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        app = TestDevice.start();
        server = LoopbackServer.start(app).withRegisteredClient();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** The first request of the type, once the app's task queue has sent it (the main looper runs meanwhile). */
    private LoopbackServer.Request awaitRequest(String type) {
        Screens.idleUntil(() -> server.requests.stream().anyMatch(r -> type.equals(r.type())));
        return server.requests.stream().filter(r -> type.equals(r.type())).findFirst().get();
    }

    @Test
    public void aSettingsReplyToTheQueryIsApplied() {
        server.reply("SETTINGS", "<Message><QueryIntervalMins>42</QueryIntervalMins><CompanyName>Example Ltd</CompanyName></Message>");

        QueryTask.getInstance(false).run();

        assertEquals("QUERY", server.requests.get(0).type());
        assertEquals(42, ServiceLocator.getAgentSettings().getQueryIntervalMinutes());
        assertEquals("Example Ltd", ServiceLocator.getAgentSettings().getCompanyName());
    }

    @Test
    public void anApkDeploymentIsScheduledWithItsPackageUrlAndReferrer() {
        server.reply("APP_DEPLOYMENT", "<Message><ApplicationDeployment><DeploymentID>31</DeploymentID>"
                + "<Name>Notes</Name><PackageName>com.example.notes</PackageName><DeploymentType>1</DeploymentType>"
                + "<InstallationMethod>2</InstallationMethod><PackageUrl>https://files.example/notes.apk</PackageUrl>"
                + "<InstallReferrer>utm_source=mdm</InstallReferrer></ApplicationDeployment></Message>");

        QueryTask.getInstance(false).run();

        ShortcutStore deployments = DatabaseFactory.createBundleDatabase(app);
        ContentValues scheduled = deployments.loadByDeploymentId(31).getValues();
        deployments.close();
        assertEquals("com.example.notes", scheduled.getAsString("package_name"));
        assertEquals("https://files.example/notes.apk", scheduled.getAsString("package_url"));
        assertEquals("utm_source=mdm", scheduled.getAsString("install_referrer"));
    }

    @Test
    public void aNotificationMessageIsShownAndItsStatusReported() throws Exception {
        server.reply("NOTIFICATION_MESSAGE", "<Message><NotificationMessageID>5</NotificationMessageID><Message>Hello</Message></Message>");

        QueryTask.getInstance(false).run();

        ConfigStore messages = DatabaseFactory.createNotificationMessageDatabase(app);
        PendingMessage shown = messages.loadById(5);
        messages.close();
        assertEquals(MessageState.NOTIFICATION_CREATED, shown.getStatus());
        // the handler wakes the client, whose status task reports the message under its record's id; the
        // acknowledged report is marked sent only when the echoed id is still the record's
        LoopbackServer.Request status = awaitRequest("NOTIFICATION_MESSAGE_STATUS");
        assertTrue(status.text(), status.text().contains("<NotificationMessageID>5</NotificationMessageID>"));
        assertTrue(status.header("Android-RequestID").matches("[0-9a-f-]{36}"));
        awaitRequest("QUERY");
        Screens.idleUntil(() -> pending().isEmpty());
    }

    @Test
    public void aSecurityActionIsRunAndItsStatusReported() throws Exception {
        ManagedDevice.makeDeviceOwner(app);
        assertFalse(app.getSystemService(KeyguardManager.class).isDeviceLocked());
        server.reply("SECURITY_ACTION", "<Message><SecurityActionID>9</SecurityActionID><SecurityActionType>12</SecurityActionType></Message>");

        QueryTask.getInstance(false).run();

        LoopbackServer.Request status = awaitRequest("SECURITY_ACTION_STATUS");
        assertTrue(status.text(), status.text().contains("<ActionID>9</ActionID>")
                && status.text().contains("<Status>" + TaskStatus.COMPLETED.getCode() + "</Status>")
                && status.text().contains("<Type>" + DeviceCommand.LOCK.getCode() + "</Type>"));
        assertTrue(app.getSystemService(KeyguardManager.class).isDeviceLocked());
    }

    private List<?> pending() {
        ConfigStore messages = DatabaseFactory.createNotificationMessageDatabase(app);
        try {
            return messages.loadPending();
        } finally {
            messages.close();
        }
    }
}
