package com.welririo.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dcmglobal.client.testing.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.data.DeploymentRecord;
import app.database.DatabaseFactory;
import app.database.ScheduleStore;
import app.model.InstallSource;
import app.model.ProcessStatus;
import app.model.ServiceLocator;
import testing.ManagedDevice;
import testing.Screens;
import testing.ServerMessages;
import testing.TestDevice;

/** The confirmation screens the app's notifications open. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ConfirmationScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestDevice.start();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("not sent: " + action);
    }

    @Test
    public void installAndUninstallAreAnsweredByBroadcastAndCloseOnTimeout() {
        ServiceLocator.getNotificationHandler().showApplicationInstallNotification("Maps", "Needed for routes", "com.maps", InstallSource.PLAYSTORE);
        Activity install = Screens.open(Screens.notificationIntent("com.maps".hashCode())).get();
        assertEquals(app.getString(R.string.title_install_confirmation), text(install, R.id.confirmation_title));
        assertEquals(app.getString(R.string.summary_install_confirmation, "Maps"), text(install, R.id.confirmation_summary));
        assertEquals(app.getString(R.string.content_install_confirmation, "Needed for routes"), text(install, R.id.confirmation_content));
        assertEquals("com.maps", lastBroadcast("com.welririo.client.systemservices.applications.INSTALL_DIALOG_SHOWN").getStringExtra("identifier"));
        install.findViewById(R.id.btn_ok).performClick();
        Intent confirmed = lastBroadcast("com.welririo.client.OPERATION_CONFIRMED");
        assertEquals("com.maps", confirmed.getStringExtra("identifier"));
        assertEquals("app_install", confirmed.getStringExtra("type"));
        assertTrue(install.isFinishing());

        ServiceLocator.getNotificationHandler().showApplicationUninstallNotification("Maps", "com.maps");
        Activity uninstall = Screens.open(Screens.notificationIntent("com.maps".hashCode())).get();
        assertEquals(app.getString(R.string.summary_uninstall_confirmation, "Maps"), text(uninstall, R.id.confirmation_summary));
        Intent otherTimeout = new Intent("com.welririo.client.systemservices.applications.INSTALL_TIMED_OUT");
        otherTimeout.putExtra("identifier", "com.maps").putExtra("type", "app_install");
        app.sendBroadcast(otherTimeout);
        ShadowLooper.idleMainLooper();
        assertFalse(uninstall.isFinishing());
        uninstall.findViewById(R.id.btn_cancel).performClick();
        assertEquals("app_uninstall", lastBroadcast("com.welririo.client.OPERATION_DECLINED").getStringExtra("type"));

        ServiceLocator.getNotificationHandler().showApplicationInstallNotification("Tool", null, "com.tool", InstallSource.CLIENT_UPDATE);
        Activity update = Screens.open(Screens.notificationIntent("com.tool".hashCode())).get();
        assertEquals(app.getString(R.string.title_client_update_confirmation), text(update, R.id.confirmation_title));
        assertEquals(View.GONE, update.findViewById(R.id.confirmation_content).getVisibility());
        Intent timeout = new Intent("com.welririo.client.systemservices.applications.INSTALL_TIMED_OUT");
        timeout.putExtra("identifier", "com.tool").putExtra("type", "app_install");
        app.sendBroadcast(timeout);
        ShadowLooper.idleMainLooper();
        assertTrue(update.isFinishing());
    }

    @Test
    public void unenrollmentAndProfileRemovalAskForConfirmation() {
        ServiceLocator.getNotificationHandler().showUnenrollmentNotification();
        Activity unenroll = Screens.open(Screens.notificationIntent(70)).get();
        assertEquals(app.getString(R.string.dialog_unenroll_title), text(unenroll, R.id.confirmation_title));
        assertEquals(app.getString(R.string.dialog_unenroll_message), text(unenroll, R.id.confirmation_summary));
        unenroll.onBackPressed();
        assertEquals("undeployment", lastBroadcast("com.welririo.client.OPERATION_DECLINED").getStringExtra("type"));
        assertTrue(unenroll.isFinishing());

        ServiceLocator.getNotificationHandler().showMainProfileRemovalNotification();
        Activity removal = Screens.open(Screens.notificationIntent(70)).get();
        assertEquals(app.getString(R.string.dialog_afw_created_title), text(removal, R.id.confirmation_title));
        removal.findViewById(R.id.btn_ok).performClick();
        assertEquals("main_profile_removal", lastBroadcast("com.welririo.client.OPERATION_CONFIRMED").getStringExtra("type"));
    }

    private static void deployStorageEncryption(String guid) {
        ServiceLocator.getPolicyHandler().enforcePolicy(ServerMessages.policy("<DeploymentID>7</DeploymentID><GUID>" + guid
                + "</GUID><DeploymentType>1</DeploymentType><PolicyType>2004</PolicyType>"));
    }

    private DeploymentRecord schedule(String guid) {
        ScheduleStore store = DatabaseFactory.createDeploymentDatabase(app);
        try {
            return store.loadByGuid(guid);
        } finally {
            store.close();
        }
    }

    @Test
    public void storageEncryptionPromptRecordsTheUsersAnswerOnThePolicy() {
        ManagedDevice.makeDeviceOwner(app);
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        shadowOf(dpm).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE);

        // Declined: the policy fails with the user's refusal.
        deployStorageEncryption("enc-1");
        assertEquals(ProcessStatus.IN_PROGRESS, schedule("enc-1").getStatus());
        Activity declined = Screens.open(Screens.notificationIntent(110)).get();
        assertEquals(app.getString(R.string.dialog_storage_encryption_required_title), text(declined, R.id.confirmation_title));
        declined.findViewById(R.id.btn_cancel).performClick();
        assertTrue(declined.isFinishing());
        assertEquals(ProcessStatus.FAILED, schedule("enc-1").getStatus());
        assertEquals(Integer.valueOf(200), schedule("enc-1").getErrorCode());

        // Accepted: the encryption screen opens, and its outcome completes the policy.
        deployStorageEncryption("enc-2");
        Activity accepted = Screens.open(Screens.notificationIntent(110)).get();
        accepted.findViewById(R.id.btn_ok).performClick();
        Intent start = Screens.nextStarted();
        assertEquals(DevicePolicyManager.ACTION_START_ENCRYPTION, start.getAction());
        assertFalse(accepted.isFinishing());
        shadowOf(dpm).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE);
        shadowOf(accepted).receiveResult(start, Activity.RESULT_OK, null);
        assertEquals(ProcessStatus.COMPLETED, schedule("enc-2").getStatus());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(110));
        assertTrue(accepted.isFinishing());
    }

    @Test
    public void overlayPermissionScreenClosesOnceTheUserGrantsIt() {
        ServiceLocator.getNotificationHandler().showOverlayPermissionNotification();
        Activity screen = Screens.open(Screens.notificationIntent(180)).get();
        screen.findViewById(R.id.btn_ok).performClick();
        Intent settings = Screens.nextStarted();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());

        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.overlay_permission_request_unsuccessful), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // The user tries again and grants it this time.
        screen.findViewById(R.id.btn_ok).performClick();
        settings = Screens.nextStarted();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.overlay_permission_request_successful), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(180));
        assertTrue(screen.isFinishing());
    }

    private void allFilesAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    @Test
    public void filePermissionScreenOpensAllFilesAccessAndClosesOnceGranted() {
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        ServiceLocator.getNotificationHandler().showFilePermissionNotification();
        ActivityController<Activity> controller = Screens.open(Screens.notificationIntent(170));
        Activity screen = controller.get();
        assertEquals(app.getString(R.string.dialog_file_permission_required_title), text(screen, R.id.confirmation_title));
        screen.findViewById(R.id.btn_ok).performClick();
        Intent settings = Screens.nextStarted();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertFalse(screen.isFinishing());

        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        controller.pause().resume();
        assertTrue(screen.isFinishing());
    }

    private void installPlayStore(int versionCode) {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = versionCode;
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(app.getPackageManager()).installPackage(store);
        app.sendBroadcast(new Intent("com.welririo.client.PLAY_STORE_UPDATED_ACTION"));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void workProfileRequestChecksThePlayStoreFirst() {
        ServiceLocator.getNotificationHandler().showProvisionManagedProfileNotification(5L);
        Activity screen = Screens.open(Screens.notificationIntent(120)).get();
        assertEquals(app.getString(R.string.dialog_afw_requested_title), text(screen, R.id.confirmation_title));
        assertEquals(app.getString(R.string.error_afw_playstore_notfound), text(screen, R.id.confirmation_content));
        assertFalse(screen.findViewById(R.id.btn_ok).isEnabled());

        installPlayStore(80_000_000);
        assertEquals(app.getString(R.string.error_afw_playstore_outdated), text(screen, R.id.confirmation_content));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_action).getVisibility());

        installPlayStore(80_681_800);
        assertEquals(View.GONE, screen.findViewById(R.id.confirmation_content).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_action).getVisibility());
        // Found now, the Play Store no longer holds the request back.
        assertTrue(screen.findViewById(R.id.btn_ok).isEnabled());
    }
}
