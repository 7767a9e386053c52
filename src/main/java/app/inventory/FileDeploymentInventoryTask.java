/*
 * Reports the files placed on the device by completed file deployments, with a checksum and size
 * read from storage. Deployment records come from the file deployment database, and undeployments
 * and archive extractions are skipped. Each remaining file is located under the storage root and
 * added to the inventory with a success flag.
 */
package app.inventory;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import app.data.FileDownload;
import app.database.DatabaseFactory;
import app.database.FileDeploymentStore;
import app.files.DeploymentException;
import app.files.StorageHelper;
import app.model.DeploymentType;
import app.model.ServiceLocator;
import device.management.Inventory;
import logging.FileLogger;

public class FileDeploymentInventoryTask implements InventoryTask {

    private final static String TAG = "FileDeploymentInventoryTask";

    private final Context context;

    public FileDeploymentInventoryTask(Context context) {
        this.context = context;
    }

    @Override
    public void collect(Inventory inventory) {
        FileLogger.debug(TAG, "Starting file deployment inventory collection...");

        FileDeploymentStore ds = DatabaseFactory.createFileDeploymentDatabase(context);
        List<FileDownload> filesDownloaded = ds.loadCompletedDeployments(true, true);
        // The store is closed as soon as the list is loaded, before the slower per-file checksum
        // work.
        ds.close();

        for (FileDownload fileDownloaded : filesDownloaded) {

            if (fileDownloaded.getDeploymentType() == DeploymentType.UNDEPLOYMENT) {
                continue;
            }

            if (fileDownloaded.isExtractArchive()) {
                continue;
            }

            StorageHelper storageHelper = ServiceLocator.getStorageHelper();
            // The path is root + "/" + optional sub-path + "/" + name; with root /sdcard, an empty
            // sub-path and name a.pdf it becomes /sdcard//a.pdf.
            String archivePath = storageHelper.getRootDirectory() +"/"+(TextUtils.isEmpty(fileDownloaded.getFilePath())? "" : fileDownloaded.getFilePath()) + "/" + fileDownloaded.getFileName();

            boolean deploymentSuccess = true;
            String hash = null;
            long fileSize = 0;
            // If the checksum fails, the file is reported as failed with a null hash and size 0.
            // If only the size fails, the hash is kept but the flag is still false.
            try {
                hash = storageHelper.getFileChecksum(archivePath);
                fileSize = storageHelper.getFileSize(archivePath);
            } catch (DeploymentException e) {
                deploymentSuccess = false;
            }

            inventory.addFile(
                    fileDownloaded.getFileName(),
                    fileDownloaded.getFilePath(),
                    fileDownloaded.getFileUrl(),
                    fileDownloaded.getFileGuid(),
                    deploymentSuccess,
                    hash,
                    fileSize);
        }
    }
}
