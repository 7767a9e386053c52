/*
 * Turns a LauncherConfiguration into LauncherParams by resolving each home package through
 * PackageManager into an AppItem with a label and an icon, and optionally sorting the items by
 * label. It also derives the single-app package, the device identifier and the drawer permission.
 * Packages that PackageManager cannot find are logged and dropped, so the app list can be shorter
 * than the configured set.
 */
package launcher;

import android.content.Context;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;

import app.model.DeviceUtils;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;

import launcher.ui.AppItem;

import logging.FileLogger;

import kotlin.jvm.internal.Intrinsics;

public final class LauncherParamsFactory {
    public static final LauncherParamsFactory INSTANCE = new LauncherParamsFactory();

    private LauncherParamsFactory() {

    }

    /**
     * Returns DeviceUtils.getSerialNumber on API 26 and up, and DeviceUtils.getDeviceIdentifier
     * below that. A null result from either makes checkNotNull throw.
     */
    private final String getDefaultHomePackage(Context context) {
        String identifier;
        if (Build.VERSION.SDK_INT >= 26) {
            identifier = DeviceUtils.getSerialNumber(context);
            Intrinsics.checkNotNull(identifier);
        } else {
            identifier = DeviceUtils.getDeviceIdentifier(context);
            Intrinsics.checkNotNull(identifier);
        }
        return identifier;
    }


    /**
     * Gives a package only for single-app kiosk, taken from the home package set through CollectionsKt.first. If
     * NoSuchElementException is thrown, it is logged and null is returned.
     */
    private final String getSingleAppPackage(LauncherConfiguration launcherConfiguration) {
        try {
            return launcherConfiguration.isSingleAppKiosk() ?
                    (String) CollectionsKt.first(launcherConfiguration.getHomePackageNames()) : null;
        } catch (NoSuchElementException e) {
            FileLogger.error("LauncherParamFactory", "Launcher configuration did not contain any packages.");
            return null;
        }
    }


    public final LauncherParams createParams(LauncherConfiguration launcherConfiguration, Context context) {
        List mutableSortedHomeApps;
        Intrinsics.checkNotNullParameter(launcherConfiguration, "launcherConfiguration");
        Intrinsics.checkNotNullParameter(context, "context");
        PackageManager packageManager = context.getPackageManager();
        String deviceId = null;
        // Read only when the DISPLAY_DEVICE_ID flag is set; otherwise deviceId stays null.
        if (launcherConfiguration.isDisplayDeviceId()) {
            deviceId = getDefaultHomePackage(context);
        }
        String singleAppPackage = getSingleAppPackage(launcherConfiguration);
        Iterable<String> homePackageNames = launcherConfiguration.getHomePackageNames();
        boolean displayAppsAlphabetically = launcherConfiguration.isDisplayAppsAlphabetically();
        Collection<AppItem> sortedHomeApps = new ArrayList();
        // When sorting is off, the iteration order of the home set decides the display order; for
        // example, a LinkedHashSet keeps insertion order.
        for (String packageName : homePackageNames) {
            AppItem appItem = null;
            int flags = 0;
            try {
                // A flags value of 0 requests no extra ApplicationInfo data. A missing package
                // throws NameNotFoundException, which is caught below so one absent app does not
                // end the loop.
                PackageItemInfo appInfo = packageManager.getApplicationInfo(packageName, flags);
                Intrinsics.checkNotNullExpressionValue(appInfo, "getApplicationInfo(...)");
                String label = appInfo.loadLabel(packageManager).toString();
                Drawable icon = appInfo.loadIcon(packageManager);
                Intrinsics.checkNotNull(icon);
                appItem = new AppItem(label, packageName, icon);
            } catch (PackageManager.NameNotFoundException e) {
                FileLogger.verbose("LauncherParamFactory", "Application " + packageName + " not found.");
            }

            if (appItem != null) {
                sortedHomeApps.add(appItem);
            }
        }
        List<AppItem> sortedApps = (List)sortedHomeApps;
        if (displayAppsAlphabetically){
            // sortedWith returns a new list ordered by label through AppLabelComparator, and equal
            // labels keep their set order. Without sorting, the built ArrayList is passed on
            // unchanged.
            mutableSortedHomeApps = CollectionsKt.sortedWith((Iterable) sortedHomeApps, (Comparator) (new AppLabelComparator()));
        } else {
            mutableSortedHomeApps = sortedApps;
        }

        // Any kiosk mode, single-app or multi-app, disables drawer navigation; for example,
        // KIOSK_MULTI_APP gives false and UNKNOWN gives true.
        boolean allowAppDrawerNavigation = !launcherConfiguration.isKioskMode();

        return new LauncherParams(
                mutableSortedHomeApps,
                singleAppPackage,
                deviceId,
                allowAppDrawerNavigation,
                launcherConfiguration.getTextColor()
        );
    }
}
