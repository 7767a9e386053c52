/*
 * Adds the agent's own version and build number, plus one entry for each installed application, to
 * the inventory. collect first asks the PackageManager for the set of home-screen packages and
 * then lists installed applications. Each application is passed, with that set and the storage
 * helper, to addSoftwareInfo, which gathers the label, package name, version, version code, APK
 * size and a launcher flag.
 */
package app.inventory;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.files.DeploymentException;
import app.files.StorageHelper;
import app.model.ServiceLocator;
import app.model.DeviceUtils;
import device.management.Inventory;
import logging.FileLogger;

/** Collects installed application inventory information. */

final class SoftwareInventoryTask implements InventoryTask {

    private final static String TAG = "SoftwareInventoryTask";

    private final Context collect;

    public SoftwareInventoryTask(Context context) {
        this.collect = context;
    }

    private static Set getHomePackages(PackageManager packageManager) {
        // Collects the package name of every activity that resolves an ACTION_MAIN intent in
        // CATEGORY_HOME; since the result is a set, a package with several such activities appears
        // once.
        final Set homePackages = new HashSet();
        final Intent packagesSetIntent = new Intent(Intent.ACTION_MAIN);
        packagesSetIntent.addCategory(Intent.CATEGORY_HOME);
        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(packagesSetIntent, 0)) {
            homePackages.add(resolveInfo.activityInfo.packageName);
        }
        return homePackages;
    }

    private static void addSoftwareInfo(Inventory inventory, ApplicationInfo applicationInfo, PackageManager packageManager, StorageHelper storageHelper, Set homePackages) {
        CharSequence label = applicationInfo.loadLabel(packageManager);
        // A null label or package name becomes an empty string, so later checks only test for
        // emptiness.
        String displayName = label == null ? "" : label.toString();
        String packageName = applicationInfo.packageName == null ? "" : applicationInfo.packageName;

        Long size = null;

        // The size stays null when the APK path can't be read or its size lookup fails.
        if (storageHelper.canRead(applicationInfo.publicSourceDir)) {
            try {
                size = storageHelper.getFileSize(applicationInfo.publicSourceDir);
            } catch (DeploymentException e) {
                FileLogger.warn(TAG, "Could not get APK size of package \"" + applicationInfo.packageName + "\"");
            }
        }

        String version = null;
        Integer buildNumber = null;

        // Version and build number stay null for an empty package name or for one the
        // PackageManager reports as not found.
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                version = packageInfo.versionName == null ? "" : packageInfo.versionName;
                buildNumber = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                FileLogger.error(TAG, "Cannot find package listed in installed software: " + applicationInfo.packageName);
            }
        }

        // An app is skipped only when both its label and its package name are empty.
        if (!TextUtils.isEmpty(displayName) || !TextUtils.isEmpty(packageName)) {
            boolean isLauncher = homePackages.contains(packageName) ? true : false;
            inventory.addInstalledSoftware(displayName, packageName, version, buildNumber, size, isLauncher);
        }
    }

    @Override
    public void collect(Inventory inventory) {
        FileLogger.debug(TAG, "Starting software inventory collection...");

        // The agent's own version fields are set before the PackageManager check, so they are
        // recorded even when the application list can't be read.
        inventory.setClientVersion(DeviceUtils.getVersionName(this.collect));

        inventory.setBuildNumber(DeviceUtils.getVersionCode(this.collect));

        StorageHelper storageHelper = ServiceLocator.getStorageHelper();

        PackageManager packageManager = this.collect.getPackageManager();

        if (packageManager == null) {
            FileLogger.error(TAG, "PackageManager is not available");
        } else {
            Set homePackages = getHomePackages(packageManager);
            final List<ApplicationInfo> listOfInstalledPackages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES);
            // A null list adds no applications.
            if (listOfInstalledPackages != null)
                for (ApplicationInfo applicationInfo : listOfInstalledPackages) {
                    addSoftwareInfo(inventory, applicationInfo, packageManager, storageHelper, homePackages);
                }
        }

        FileLogger.debug(TAG, "...finished software inventory collection");
    }
}
