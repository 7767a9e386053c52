package device.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.nio.charset.StandardCharsets;

import com.welririo.client.admin.AdminReceiver;

import app.data.DeviceSecurityRecord;
import app.database.DatabaseFactory;
import app.database.DeploymentDatabase;
import app.model.DeviceCommand;
import app.model.ServiceLocator;
import app.model.TaskStatus;
import response2.SecurityActionResponse;
import testing.TestDevice;
import testing.LoopbackServer;
import testing.Screens;
import testing.ManagedDevice;
import testing.ServerMessages;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SecurityActionExecutorTest {

    private Application app;
    private DevicePolicyManager dpm;

    @Before
    public void setUp() {
        app = TestDevice.start();
        dpm = app.getSystemService(DevicePolicyManager.class);
    }

    /** The server's SECURITY_ACTION, handed to the executor as QueryTask hands it. */
    private void act(long id, int type, String payload) {
        ServiceLocator.getPolicyEventSink().executeSecurityAction((SecurityActionResponse) ServerMessages.receive("SECURITY_ACTION",
                "<Message><SecurityActionID>" + id + "</SecurityActionID><SecurityActionType>" + type + "</SecurityActionType>"
                        + payload + "</Message>"));
    }

    private DeviceSecurityRecord record(long id) {
        DeploymentDatabase db = DatabaseFactory.createSecurityActionDatabase(app);
        try {
            return db.findBySecurityActionId(id);
        } finally {
            db.close();
        }
    }

    private boolean locked() {
        return app.getSystemService(KeyguardManager.class).isDeviceLocked();
    }

    @Test
    public void lockActionLocksTheDevice() {
        ManagedDevice.makeDeviceOwner(app);

        act(31, 12, "");

        assertTrue(locked());
        assertEquals(TaskStatus.COMPLETED, record(31).getStatus());
    }

    @Test
    public void wipeIsOnlyAcceptedFirstAndCarriedOutWhenTheServerConfirms() {
        ComponentName admin = AdminReceiver.getComponentName(app);
        shadowOf(dpm).setActiveAdmin(admin);

        act(41, 11, "<Flags>1</Flags>");
        DeviceSecurityRecord accepted = record(41);
        assertEquals(TaskStatus.ACCEPTED_BY_DEVICE, accepted.getStatus());
        assertEquals(Integer.valueOf(1), accepted.getFlags());
        assertEquals(0, shadowOf(dpm).getWipeCalledTimes());

        ServiceLocator.getPolicyEventSink().finalizeWipe(41);

        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
    }

    @Test
    public void passcodeResetSetsANewPasscodeWithTheTokenAndLocksOnlyForTheMatchingTarget() {
        ComponentName admin = ManagedDevice.makeDeviceOwner(app);
        byte[] token = "0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        dpm.setResetPasswordToken(admin, token);
        shadowOf(dpm).activateResetToken(admin);

        act(51, 15, "<Passcode>" + Base64.encodeToString(token, Base64.NO_WRAP) + "</Passcode>");

        DeviceSecurityRecord reset = record(51);
        assertEquals(TaskStatus.COMPLETED, reset.getStatus());
        assertEquals(shadowOf(dpm).getLastSetPassword(), reset.getNewPasscode());
        assertTrue(reset.getNewPasscode().length() > 0);
        assertTrue(locked());

        // a work-profile passcode on a device owner: refused with code 2, no new passcode
        act(52, 28, "<Passcode>" + Base64.encodeToString(token, Base64.NO_WRAP) + "</Passcode>");
        DeviceSecurityRecord refused = record(52);
        assertEquals(TaskStatus.FAILED, refused.getStatus());
        assertEquals(Integer.valueOf(2), refused.getErrorCode());
    }

    @Test
    public void alarmActionShowsTheAlarmNotification() {
        act(61, 22, "");

        DeviceSecurityRecord record = record(61);
        assertEquals(record.getErrorDescription(), TaskStatus.COMPLETED, record.getStatus());
        assertFalse(shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void workEnrollmentAsksForAManagedAccountOrFailsWhereNoProfileMayBeMade() {
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_MANAGED_USERS, true);

        // unmanaged, and the platform does not allow a work profile now: code 4
        act(71, 17, "");
        assertEquals(TaskStatus.FAILED, record(71).getStatus());
        assertEquals(Integer.valueOf(4), record(71).getErrorCode());

        // device owner without a work account: the managed-account enrolment is started
        ManagedDevice.makeDeviceOwner(app);
        act(72, 17, "");
        Intent enroll = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.welririo.client.AFW_ENROLL_ACTION".equals(i.getAction())).findFirst().orElse(null);
        assertEquals(2, enroll.getIntExtra("provisioning_type", 0));
        assertEquals(72L, enroll.getLongExtra("deployment_id", 0));
        assertEquals(TaskStatus.IN_PROGRESS, record(72).getStatus());
    }

    @Test
    public void managedAccountRemovalIsRefusedOnAnUnmanagedDevice() {
        act(81, 27, "");

        DeviceSecurityRecord record = record(81);
        assertEquals(TaskStatus.FAILED, record.getStatus());
        assertEquals(Integer.valueOf(7), record.getErrorCode());
    }

    @Test
    public void rebootActionRebootsTheDeviceOwner() {
        ManagedDevice.makeDeviceOwner(app);

        act(91, 23, "");

        assertEquals(TaskStatus.IN_PROGRESS, record(91).getStatus());
    }

    @Test
    public void unenrollmentRemovesTheDeviceAdminAndIsRefusedToTheDeviceOwner() {
        ComponentName admin = AdminReceiver.getComponentName(app);
        shadowOf(dpm).setActiveAdmin(admin);

        act(101, 14, "");
        assertEquals(TaskStatus.COMPLETED, record(101).getStatus());
        ServiceLocator.getPolicyEventSink().finalizeUnenrollment(DeviceCommand.UNENROLL);
        assertFalse(dpm.isAdminActive(admin));
        assertFalse(shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications().isEmpty());

        ManagedDevice.makeDeviceOwner(app);
        act(102, 14, "");
        assertEquals(TaskStatus.FAILED, record(102).getStatus());
        assertEquals(Integer.valueOf(105), record(102).getErrorCode());
    }

    @Test
    public void unenrollmentOfAWorkProfileRemovesTheProfileAndIsRefusedOnACompanyOwnedDevice() {
        ComponentName admin = AdminReceiver.getComponentName(app);
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(dpm).setProfileOwner(admin);

        act(111, 16, "");
        assertEquals(TaskStatus.COMPLETED, record(111).getStatus());
        ServiceLocator.getPolicyEventSink().finalizeUnenrollment(DeviceCommand.UNENROLL_MAIN_PROFILE);
        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());

        shadowOf(dpm).setOrganizationOwnedDeviceWithManagedProfile(true);
        act(112, 14, "");
        assertEquals(TaskStatus.FAILED, record(112).getStatus());
        assertEquals(Integer.valueOf(106), record(112).getErrorCode());
    }

    private DeviceSecurityRecord finished(long id) {
        Screens.idleUntil(() -> record(id).getStatus() != TaskStatus.IN_PROGRESS);
        return record(id);
    }

    @Test
    public void logRequestUploadsTheLogsToTheServer() throws Exception {
        try (LoopbackServer server = LoopbackServer.start(app)) {
            act(121, 24, "<FromDate>2026-12-01</FromDate><ToDate>2026-12-16</ToDate>");

            DeviceSecurityRecord record = finished(121);
            assertEquals(record.getErrorDescription(), TaskStatus.COMPLETED, record.getStatus());
            assertTrue(server.requests.stream().anyMatch(r -> r.text().contains("logs_")));
        }
    }

    @Test
    public void clientUpdateIsDownloadedAndCompletedOnceTheNewVersionRuns() {
        ManagedDevice.makeDeviceOwner(app);
        act(131, 25, "<DownloadURL>http://127.0.0.1:9/agent.apk</DownloadURL><Checksum>00ff</Checksum>");
        assertEquals(TaskStatus.IN_PROGRESS, record(131).getStatus());
        assertEquals(1, shadowOf(app.getSystemService(android.app.DownloadManager.class)).getRequestCount());

        assertTrue(ServiceLocator.getPolicyEventSink().finalizeClientUpdate());
        assertEquals(TaskStatus.COMPLETED, record(131).getStatus());
        assertFalse(ServiceLocator.getPolicyEventSink().finalizeClientUpdate());
    }
}
