/*
 * Reports a device as rooted when an su file exists in any of five system directories or
 * Superuser.apk exists under /system/app; every check goes through StorageHelper.exists and stops
 * at the first hit.
 */
package security.root;

import logging.FileLogger;

import app.files.StorageHelper;

public abstract class RootDetector {

    private static final String[] SU_PATHS = {"/sbin", "/vendor/bin", "/system/sbin", "/system/bin", "/system/xbin"};
    private static final String TAG = "RootDetector";

    private static boolean hasSuBinary(StorageHelper storage) {
        for (String filePath : SU_PATHS) {
            if (storage.exists(filePath + "/su")) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasSuperuserApk(StorageHelper storage) {
        return storage.exists("/system/app/Superuser.apk");
    }

    public static boolean isDeviceRooted(StorageHelper storage) {
        FileLogger.debug(TAG, "isDeviceRooted()");
        return hasSuBinary(storage) || hasSuperuserApk(storage);
    }

}
