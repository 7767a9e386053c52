package com.welririo.launcher.drawer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import launcher.LauncherController;
import launcher.LauncherParams;
import launcher.ui.AppInfo;
import launcher.ui.AppItem;

/**
 * State of the app drawer: the launcher parameters of the controller and every launchable
 * application of the device.
 */
public final class AppDrawerViewModel extends ViewModel {
    private final LauncherController launcherController;

    public AppDrawerViewModel(LauncherController launcherController) {
        Intrinsics.checkNotNullParameter(launcherController, "launcherController");
        this.launcherController = launcherController;
    }

    public final LiveData<LauncherParams> getApps() {
        return this.launcherController.getLifecycle();
    }

    /**
     * Lists the applications that have a launcher activity, one entry per package, because a tap
     * launches the package.
     */
    public final List<AppInfo> loadApps(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        PackageManager packageManager = context.getPackageManager();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Map<String, AppInfo> apps = new LinkedHashMap<>();
        for (ResolveInfo info : packageManager.queryIntentActivities(launcherIntent, 0)) {
            String packageName = info.activityInfo.packageName;
            if (!apps.containsKey(packageName)) {
                apps.put(packageName, new AppItem(info.loadLabel(packageManager).toString(), packageName, info.loadIcon(packageManager)));
            }
        }
        return new ArrayList<>(apps.values());
    }
}
