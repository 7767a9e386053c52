package app.deployment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.net.Uri;

import com.welririo.client.admin.AdminReceiver;
import com.welririo.client.engine.ARMDeviceAdminService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import app.data.InstallRecord;
import app.database.DatabaseFactory;
import app.database.ShortcutStore;
import app.model.ActionState;
import app.model.DeploymentType;
import app.model.InstallSource;
import app.model.ServiceLocator;
import testing.DeviceDownloads;
import testing.TestDevice;
import testing.Work;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ApplicationHandlerTest {

    /** An APK of the package com.example.notes, version code 3 (a manifest only, built with aapt). */
    private static final byte[] NOTES_APK = Base64.getDecoder().decode("UEsDBBQAAgAIAAAAIQCQHId/3wEAAKgEAAATAAAAQW5kcm9pZE1hbmlmZXN0LnhtbJWSvW4TQRSFz3j9J+IkBhKJH1MgpUJizV8RUpIOIRdESkGFyQ9ZJXZW6w2i5BEoeAgqxGNQImoKniEvQL47HuNhQ6Qw6+M7e+bMvWfvTKK2Ptclp56+16RVzUcezW+BJ+AV+Ai+gB/gFzgFz500AK/BJ/AN/AQ1cnZAD6yBdfASLOid9lRookzHGmuT/12Y8ysDDTXyK1e1AzPCV6YjmC12HGr7L7V08xKqWbXxn9yLxIz3f+fsqkRZ6C18eYGmQbWh3sAe8dZiPkZXsJoRpXs6YG+Jrw31eSb4PEA9QjlRWtGn4Sv68DnV+qzsoeufyytfLYffQTf0HqUbMOan1D7KgkzPdOI7sntBL/5nz/xM2t7/GH7f+yujc0ph3ntl7k8iRXeMwnRSoscwD5g19ZCYBnBn9EhPfe4TlKa+D6zndjusH5Yvo4p5nfd/EGX/4NpaI96uOdcDRcO5Cegwz4GT/bp8s9WTfjNavibv8F8j3sYi8xWeVuh4O0RbY95NAseV1/J0nizP8kW6O4FL/K2a6rph/QpxKXBLgVvw/fSc32tcp7LX/L4g1iO/14LfWuS3HvlYDVwj4u6ar9CTai6rsR7pbVwPNVxUo+m5qbeVKF9134xvVnrsKvzsTM4AUEsBAhcDFAACAAgAAAAhAJAch3/fAQAAqAQAABMAAAAAAAAAAAAgALaBAAAAAEFuZHJvaWRNYW5pZmVzdC54bWxQSwUGAAAAAAEAAQBBAAAAEAIAAAAA");

    /** An unsigned APK of this client, version code 446 (one above the installed client; built with aapt). */
    private static final byte[] CLIENT_UPDATE_APK = Base64.getDecoder().decode("UEsDBBQAAgAIAAAAIQB8qJ6R2AEAAIQEAAATAAAAQW5kcm9pZE1hbmlmZXN0LnhtbJWSvU4bQRSFz9jGOPxDoigQIyGEKJBiA6JJlCIibUQBUop0YIyx8M9qvUSUFCh1ngRRU1ClTpFnyHsk31zP4s0SpGRWZ2fn3HPvnLk7RVV0VZKcqvpWkJ5qNE4z30tgB3wCX8E1+AF+grdOegf2wRdwC76DCeo9B+ugBnbBpD6rqVgDtdVXT+95H8M8jOzpUF2LzKsB01VEpANzQMaZPv6hlhb/QZXu1ruvPc3cZv33mnNKUMZqwSePaMZR9IjErNvM0gadS3givVGdZ4CzU7K6KAeq5fS14LsOH1G/TqSJrv6grmy3CL6B7tBcSS9gOqwSnaCMqbSrc+vB8SOn/5+c0V+omP8e/In5S+CqwXuNvAZziwp9HaHr2Lk6qH23E1ZJyPLdbpFbYm7qwuqUtaVNNENIBW3rte15To7PewV89/098X2KrHbDzpD+iUtX0Qrzy4JzVRCPOTcAU3xHQG6Ok/vq0i9G2frJGv4mw/sxxfcznvH7vg+Hj1W4GHduyDFpxpyqOJPWy+iWA1cEs0E3G+JP7P4NuenATditM85yPTeZy/V+P1gHR37ng99Cxm8p42MpcGMZbtX7Cj3J1/J7rGX0fiyEPdKR5uY1KV/O9dPl+LT/vwFQSwECFwMUAAIACAAAACEAfKiekdgBAACEBAAAEwAAAAAAAAAAACAAtoEAAAAAQW5kcm9pZE1hbmlmZXN0LnhtbFBLBQYAAAAAAQABAEEAAAAJAgAAAAA=");

    private Application app;
    private AppDeployer deployer;

    @Before
    public void setUp() {
        app = TestDevice.start();
        Robolectric.buildService(ARMDeviceAdminService.class).create();
        DeviceDownloads.numberFromOne(app);
        deployer = ServiceLocator.getAppDeployer();
    }


    private InstallRecord record(String packageName) {
        return record(packageName, DeploymentType.DEPLOYMENT);
    }

    private InstallRecord record(String packageName, DeploymentType type) {
        ShortcutStore store = DatabaseFactory.createBundleDatabase(app);
        InstallRecord record = store.loadByPackageNameAndType(packageName, type);
        store.close();
        return record;
    }

    private void becomeDeviceOwner() {
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setDeviceOwner(AdminReceiver.getComponentName(app));
    }

    /** Schedules the APK deployment and plays its download to the end. */
    private long deployAndDownload(String checksum) throws Exception {
        becomeDeviceOwner();
        deployer.suggestApplicationInstallation("com.example.notes", "Notes", null, 81L, InstallSource.APK, "https://apps.test/notes.apk",
                false, null, checksum, Collections.singletonList(3), true);
        long downloadId = record("com.example.notes").getDownloadId();
        DeviceDownloads.finish(app, downloadId, NOTES_APK, DownloadManager.STATUS_SUCCESSFUL);
        return downloadId;
    }

    private ActionState statusOnceSettled(String packageName, ActionState from) throws InterruptedException {
        return statusOnceSettled(packageName, DeploymentType.DEPLOYMENT, from);
    }

    /** The listener records results on worker threads. */
    private ActionState statusOnceSettled(String packageName, DeploymentType type, ActionState from) throws InterruptedException {
        for (int i = 0; i < 100 && record(packageName, type).getStatus() == from; i++) {
            Thread.sleep(50);
        }
        return record(packageName, type).getStatus();
    }

    /** An installed app the server then removes; the uninstall goes to the package installer. */
    private IntentSender uninstallInstalledApp(String packageName) {
        becomeDeviceOwner();
        PackageInfo installed = new PackageInfo();
        installed.packageName = packageName;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(installed);

        deployer.suggestApplicationUninstallation(packageName, "Old", 93L);

        return shadowOf(app.getPackageManager().getPackageInstaller()).getLastUninstalledStatusReceiver(packageName);
    }

    @Test
    public void downloadedApkIsCommittedToAnInstallSessionAndCompletesWhenThePackageArrives() throws Exception {
        long downloadId = deployAndDownload(DeviceDownloads.sha1(NOTES_APK));
        assertEquals(ActionState.DIALOG_ACCEPTED, record("com.example.notes").getStatus());

        deployer.installDownloadedApkPackage(downloadId);

        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        List<PackageInstaller.SessionInfo> sessions = installer.getAllSessions();
        assertEquals(1, sessions.size());
        shadowOf(installer).setSessionSucceeds(sessions.get(0).getSessionId());
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", "com.example.notes", null)));
        ShadowLooper.idleMainLooper();

        assertEquals(ActionState.COMPLETED, statusOnceSettled("com.example.notes", ActionState.DIALOG_ACCEPTED));
    }

    @Test
    public void apkWithAnotherChecksumIsNotInstalled() throws Exception {
        long downloadId = deployAndDownload(DeviceDownloads.sha1("another build".getBytes()));

        deployer.installDownloadedApkPackage(downloadId);

        assertEquals(ActionState.FAILED, record("com.example.notes").getStatus());
        assertEquals(Integer.valueOf(8), record("com.example.notes").getErrorCode());
        assertTrue(app.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
    }

    @Test
    public void installSessionFailureReportedByTheInstallerFailsTheDeployment() throws Exception {
        deployer.installDownloadedApkPackage(deployAndDownload(DeviceDownloads.sha1(NOTES_APK)));
        int sessionId = app.getPackageManager().getPackageInstaller().getAllSessions().get(0).getSessionId();

        // the installer answers on the status receiver the session was committed with
        PendingIntent statusReceiver = PendingIntent.getBroadcast(app, sessionId,
                new Intent("com.welririo.client.INSTALL_APP_SILENTLY").setPackage(app.getPackageName()),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        statusReceiver.send(app, 0, new Intent()
                .putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId)
                .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, "com.example.notes")
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_STORAGE));
        ShadowLooper.idleMainLooper();

        assertEquals(ActionState.FAILED, statusOnceSettled("com.example.notes", ActionState.DIALOG_ACCEPTED));
        assertEquals(Integer.valueOf(5), record("com.example.notes").getErrorCode());
    }

    @Test
    public void playStoreInstallOpensTheStoreOnceAcceptedAndIsRefusedOnAManagedDevice() {
        deployer.suggestApplicationInstallation("com.example.chat", "Chat", null, 91L, InstallSource.PLAYSTORE, null,
                false, "utm_source%3Dmdm", null, null, true);
        assertEquals(ActionState.NOTIFICATION_SHOWN, record("com.example.chat").getStatus());

        deployer.updateDeploymentStatus(ActionState.DIALOG_ACCEPTED, DeploymentType.DEPLOYMENT, "com.example.chat", 0, null);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.chat&referrer=utm_source%3Dmdm"), store.getData());

        becomeDeviceOwner();
        deployer.suggestApplicationInstallation("com.example.social", "Social", null, 92L, InstallSource.PLAYSTORE, null,
                false, null, null, null, true);
        assertEquals(ActionState.FAILED, record("com.example.social").getStatus());
        assertEquals(Integer.valueOf(10), record("com.example.social").getErrorCode());
    }

    @Test
    public void silentUninstallCompletesWhenThePackageIsRemoved() throws Exception {
        assertNotNull(uninstallInstalledApp("com.example.old"));
        assertEquals(ActionState.NOTIFICATION_SHOWN, record("com.example.old", DeploymentType.UNDEPLOYMENT).getStatus());

        shadowOf(app.getPackageManager()).deletePackage("com.example.old");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", "com.example.old", null)));
        ShadowLooper.idleMainLooper();

        assertEquals(ActionState.COMPLETED, statusOnceSettled("com.example.old", DeploymentType.UNDEPLOYMENT, ActionState.NOTIFICATION_SHOWN));
    }

    @Test
    public void uninstallFailureReportedByTheInstallerFailsTheUndeployment() throws Exception {
        IntentSender statusReceiver = uninstallInstalledApp("com.example.old");

        statusReceiver.sendIntent(app, 0, new Intent()
                .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, "com.example.old")
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_BLOCKED), null, null);
        ShadowLooper.idleMainLooper();

        assertEquals(ActionState.FAILED, statusOnceSettled("com.example.old", DeploymentType.UNDEPLOYMENT, ActionState.NOTIFICATION_SHOWN));
    }

    @Test
    public void eachInstallConfirmationShownButNotAnsweredTimesOut() throws Exception {
        Work.start(app);
        // the first timeout's failure cancels its own job; the next ones must still time out
        for (String packageName : new String[] {"com.example.chat", "com.example.maps"}) {
            deployer.suggestApplicationInstallation(packageName, "App", null, 94L, InstallSource.PLAYSTORE, null,
                    false, null, null, null, true);

            deployer.updateDeploymentStatus(ActionState.DIALOG_SHOWN, DeploymentType.DEPLOYMENT, packageName, 0, null);
            assertEquals(ActionState.DIALOG_SHOWN, record(packageName).getStatus());
            Work.run(app, "AppInstallTimeoutJob");

            assertEquals(ActionState.FAILED, record(packageName).getStatus());
            assertEquals(Integer.valueOf(3), record(packageName).getErrorCode());
        }
    }

    @Test
    public void acceptingOneInstallConfirmationLeavesTheOtherOneToTimeOut() throws Exception {
        Work.start(app);
        long deploymentId = 95L;
        for (String packageName : new String[] {"com.example.chat", "com.example.maps"}) {
            deployer.suggestApplicationInstallation(packageName, "App", null, deploymentId++, InstallSource.PLAYSTORE, null,
                    false, null, null, null, true);
            deployer.updateDeploymentStatus(ActionState.DIALOG_SHOWN, DeploymentType.DEPLOYMENT, packageName, 0, null);
        }

        deployer.updateDeploymentStatus(ActionState.DIALOG_ACCEPTED, DeploymentType.DEPLOYMENT, "com.example.chat", 0, null);
        Work.run(app, "AppInstallTimeoutJob");

        assertEquals(ActionState.FAILED, record("com.example.maps").getStatus());
        assertEquals(Integer.valueOf(3), record("com.example.maps").getErrorCode());
    }

    @Test
    public void clientUpdateIsCheckedAgainstItsBase64ChecksumAndTheInstalledClientsSignature() throws Exception {
        becomeDeviceOwner();
        String client = app.getPackageName();
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(CLIENT_UPDATE_APK);
        String checksum = Base64.getUrlEncoder().withoutPadding().encodeToString(digest);

        deployer.suggestApplicationInstallation(client, "Client", null, 0L, InstallSource.CLIENT_UPDATE, "https://updates.test/client.apk",
                false, null, DeviceDownloads.sha1(CLIENT_UPDATE_APK), null, true);
        long downloadId = record(client).getDownloadId();
        DeviceDownloads.finish(app, downloadId, CLIENT_UPDATE_APK, DownloadManager.STATUS_SUCCESSFUL);
        deployer.installDownloadedApkPackage(downloadId);
        // a client update states its checksum in URL-safe Base64, not in hex
        assertEquals(Integer.valueOf(8), record(client).getErrorCode());

        deployer.suggestApplicationInstallation(client, "Client", null, 0L, InstallSource.CLIENT_UPDATE, "https://updates.test/client.apk",
                false, null, checksum, null, true);
        downloadId = record(client).getDownloadId();
        DeviceDownloads.finish(app, downloadId, CLIENT_UPDATE_APK, DownloadManager.STATUS_SUCCESSFUL);
        deployer.installDownloadedApkPackage(downloadId);
        // an update that is not signed like the installed client is not installed
        assertEquals(ActionState.FAILED, record(client).getStatus());
        assertEquals(Integer.valueOf(9), record(client).getErrorCode());
        assertTrue(app.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
    }
}
