/*
 * Reports free and total space as separate disk entries: one for external storage when it is
 * mounted, and one for the Android data directory when its path is known.
 */
package app.inventory;

import android.os.StatFs;

import app.files.StorageHelper;
import app.model.ServiceLocator;
import app.model.DiskType;
import device.management.Inventory;
import logging.FileLogger;

final class StorageInventoryTask implements InventoryTask {

    private final static String TAG = "StorageInventoryTask";

    private static void addStorageInfo(Inventory inventory, String path, DiskType location) {
        try {
            StatFs storageInfo = new StatFs(path);
            // Bytes are blocks times block size: 1,000,000 available blocks of 4,096 bytes give
            // 4,096,000,000 available bytes, computed in long.
            long blockSize = storageInfo.getBlockSize();
            long totalBlocks = storageInfo.getBlockCount();
            long availableBlocks = storageInfo.getAvailableBlocks();

            long availableBytes = availableBlocks * blockSize;
            long totalBytes = totalBlocks * blockSize;

            inventory.addDisk(location, availableBytes, totalBytes, path);
        } catch (IllegalArgumentException e) {
            // StatFs throws IllegalArgumentException for a path it can't read. That disk is then
            // left out, and collect carries on with the next one.
            FileLogger.warn(TAG, "File system access has failed");
        }
    }

    @Override
    public void collect(Inventory inventory) {
        FileLogger.debug(TAG, "Starting storage inventory collection...");
        StorageHelper storageHelper = ServiceLocator.getStorageHelper();
        if (storageHelper.isExternalStorageMounted()) {
            addStorageInfo(inventory, storageHelper.getRootDirectory(), DiskType.EXTERNAL);
        } else {
            FileLogger.warn(TAG, "External storage not available");
        }
        String dataPath = storageHelper.getDataPath();
        if (dataPath == null) {
            FileLogger.error(TAG, "Android data directory not available");
        } else {
            addStorageInfo(inventory, dataPath, DiskType.INTERNAL);
        }
        FileLogger.debug(TAG, "...finished storage inventory collection");
    }
}
