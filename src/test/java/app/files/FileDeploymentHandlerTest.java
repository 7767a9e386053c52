package app.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;

import com.welririo.client.engine.ARMDeviceAdminService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.data.FileDownload;
import app.database.DatabaseFactory;
import app.database.FileDeploymentStore;
import app.model.ResultCode;
import app.model.ServiceLocator;
import testing.DeviceDownloads;
import testing.TestDevice;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class FileDeploymentHandlerTest {

    private static final byte[] CONTENT = "quarterly figures".getBytes(StandardCharsets.UTF_8);

    private Application app;
    private FileDeploymentApi deployer;

    @Before
    public void setUp() {
        app = TestDevice.start();
        deployer = ServiceLocator.getFileDeploymentApi();
    }


    private FileDownload row(long deploymentId) {
        FileDeploymentStore store = DatabaseFactory.createFileDeploymentDatabase(app);
        FileDownload row = store.loadDeploymentByDeploymentId(deploymentId);
        store.close();
        return row;
    }

    private File target(String folder, String name) {
        return new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
    }

    @Test
    public void completedDownloadIsCheckedAndPutInPlaceByTheFileListener() throws Exception {
        Robolectric.buildService(ARMDeviceAdminService.class).create();
        DeviceDownloads.numberFromOne(app);
        DownloadManager downloadManager = app.getSystemService(DownloadManager.class);
        deployer.installFile("report.txt", "docs", 41L, "https://files.test/report.txt", DeviceDownloads.sha1(CONTENT).toUpperCase(), "file-41", CONTENT.length, false);
        FileDownload started = row(41L);
        assertEquals(ResultCode.IN_PROGRESS, started.getStatus());

        DeviceDownloads.finish(app, started.getDownloadId(), CONTENT, DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) started.getDownloadId()));
        ShadowLooper.idleMainLooper();
        // the listener puts the file in place on its own thread; handing the download back ends it
        ShadowDownloadManager downloads = shadowOf(downloadManager);
        for (int i = 0; i < 100 && downloads.getRequest(started.getDownloadId()) != null; i++) {
            Thread.sleep(50);
        }

        assertEquals(ResultCode.COMPLETED, row(41L).getStatus());
        assertArrayEquals(CONTENT, Files.readAllBytes(target("docs", "report.txt").toPath()));
        assertNull(downloads.getRequest(started.getDownloadId()));
    }

    @Test
    public void wrongChecksumFailedDownloadAndPathOutsideTheRootAreRefusedOnRefresh() throws Exception {
        deployer.installFile("a.txt", "docs", 51L, "https://files.test/a.txt", DeviceDownloads.sha1("other".getBytes(StandardCharsets.UTF_8)), "file-51", CONTENT.length, false);
        deployer.installFile("b.txt", "docs", 52L, "https://files.test/b.txt", null, "file-52", CONTENT.length, false);
        deployer.installFile("c.txt", "../..", 53L, "https://files.test/c.txt", null, "file-53", CONTENT.length, false);
        DeviceDownloads.finish(app, row(51L).getDownloadId(), CONTENT, DownloadManager.STATUS_SUCCESSFUL);
        DeviceDownloads.finish(app, row(52L).getDownloadId(), CONTENT, DownloadManager.STATUS_FAILED);
        DeviceDownloads.finish(app, row(53L).getDownloadId(), CONTENT, DownloadManager.STATUS_SUCCESSFUL);

        assertTrue(deployer.processIncompleteDeployments());

        assertEquals(ResultCode.FAILED, row(51L).getStatus());
        assertEquals(Integer.valueOf(6), row(51L).getErrorCode());
        assertFalse(target("docs", "a.txt").exists());
        assertEquals(ResultCode.FAILED, row(52L).getStatus());
        assertEquals(Integer.valueOf(4), row(52L).getErrorCode());
        assertFalse(target("docs", "b.txt").exists());
        assertEquals(ResultCode.FAILED, row(53L).getStatus());
        assertEquals(Integer.valueOf(5), row(53L).getErrorCode());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "../../c.txt").getCanonicalFile().exists());
    }

    @Test
    public void archiveWithoutFolderEntriesIsExtractedIntoItsSubfolder() throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry("sub/readme.txt"));
            zip.write(CONTENT);
            zip.closeEntry();
        }
        byte[] archive = zipped.toByteArray();
        deployer.installFile("bundle.zip", "docs", 91L, "https://files.test/bundle.zip", DeviceDownloads.sha1(archive), "file-91", archive.length, true);
        DeviceDownloads.finish(app, row(91L).getDownloadId(), archive, DownloadManager.STATUS_SUCCESSFUL);

        assertTrue(deployer.processIncompleteDeployments());

        assertEquals(ResultCode.COMPLETED, row(91L).getStatus());
        assertArrayEquals(CONTENT, Files.readAllBytes(target("docs", "sub/readme.txt").toPath()));
    }

    /** The user's all-files access switch for the app. */
    private void setAllFilesAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    @Test
    public void deploymentWaitsForAllFilesAccessBeforeDownloading() {
        setAllFilesAccess(AppOpsManager.MODE_IGNORED);
        deployer.addFileToWaiting("w.txt", "docs", 61L, "https://files.test/w.txt", null, "file-61", 3, false);

        assertFalse(deployer.processDeploymentsWaitingForPermission());
        assertEquals(ResultCode.WAITING_FOR_PERMISSION, row(61L).getStatus());

        setAllFilesAccess(AppOpsManager.MODE_ALLOWED);
        assertTrue(deployer.processDeploymentsWaitingForPermission());
        FileDownload started = row(61L);
        assertEquals(ResultCode.IN_PROGRESS, started.getStatus());
        assertNotNull(shadowOf(app.getSystemService(DownloadManager.class)).getRequest(started.getDownloadId()));
    }

    @Test
    public void removalDeletesTheFileAndRefusesArchives() throws Exception {
        File placed = target("docs", "old.txt");
        placed.getParentFile().mkdirs();
        Files.write(placed.toPath(), CONTENT);

        deployer.uninstallFile("old.txt", "docs", 71L, "https://files.test/old.txt", "file-71", false);
        assertFalse(placed.exists());
        assertEquals(ResultCode.COMPLETED, row(71L).getStatus());

        deployer.uninstallFile("bundle.zip", "docs", 72L, "https://files.test/bundle.zip", "file-72", true);
        assertEquals(ResultCode.FAILED, row(72L).getStatus());
        assertEquals(Integer.valueOf(9), row(72L).getErrorCode());
    }

    @Test
    public void refreshPutsAFinishedDownloadInPlaceAndRemovingAllTakesDeployedFilesAway() throws Exception {
        deployer.installFile("guide.pdf", "manuals", 81L, "https://files.test/guide.pdf", DeviceDownloads.sha1(CONTENT), "file-81", CONTENT.length, false);
        DeviceDownloads.finish(app, row(81L).getDownloadId(), CONTENT, DownloadManager.STATUS_SUCCESSFUL);

        assertTrue(deployer.processIncompleteDeployments());
        assertEquals(ResultCode.COMPLETED, row(81L).getStatus());
        assertTrue(target("manuals", "guide.pdf").exists());

        deployer.removeDeployedFiles();
        assertFalse(target("manuals", "guide.pdf").exists());
        assertNull(row(81L));
    }
}
