package launcher;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welririo.client.admin.AdminReceiver;
import com.welririo.launcher.LauncherActivity;
import com.welririo.launcher.overlay.OverlayService;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import logging.FileLogger;

import settings.AgentSettings;

/**
 * Runs the launcher: LauncherActivity is enabled and set as the persistent home activity while the
 * launcher is active, and the single-app kiosk overlay runs beside it when configured. The
 * configuration is kept in the settings, so it survives a restart, and its launcher parameters are
 * published through getLifecycle().
 */
public final class LauncherControllerImpl implements LauncherController {
    private static final String TAG = "LauncherController";

    private final Context context;
    private final AgentSettings settings;
    private final Handler handler;
    private LauncherConfiguration configuration;
    private final MutableLiveData<LauncherParams> params;

    public LauncherControllerImpl(Context context, AgentSettings settings, Handler handler, LauncherConfiguration configuration) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(settings, "settings");
        Intrinsics.checkNotNullParameter(handler, "handler");
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        this.context = context;
        this.settings = settings;
        this.handler = handler;
        this.configuration = configuration;
        this.params = new MutableLiveData<>(LauncherParamsFactory.INSTANCE.createParams(configuration, context));
    }

    /**
     * Bit 8 of the mask leaves out the configuration, which is then read from the settings.
     */
    public LauncherControllerImpl(Context context, AgentSettings settings, Handler handler, LauncherConfiguration configuration, int mask, DefaultConstructorMarker marker) {
        this(context, settings, handler, (mask & 8) != 0 ? readConfiguration(settings) : configuration);
    }

    private static LauncherConfiguration readConfiguration(AgentSettings settings) {
        return LauncherConfigurationFactory.create(settings.getLauncherType(), settings.getLauncherFlags(),
                settings.getLauncherTextColor(), settings.getLauncherPackageNames(), settings.getLauncherExtraPackageNames(),
                settings.isLauncherSingleAppKioskOverlayEnabled(), settings.getLauncherSingleAppKioskOverlayPosition());
    }

    @Override
    public LiveData getLifecycle() {
        return this.params;
    }

    /**
     * Enables the launcher and brings it up after the delay, with the overlay when the single-app
     * kiosk asks for it.
     */
    @Override
    public void startLauncherActivity(long delay) {
        FileLogger.debug(TAG, "startLauncherActivity(), delay: " + delay);
        handler.postDelayed(() -> {
            setLauncherActivityEnabled(true);
            showLauncher();
            if (configuration.isSingleAppKiosk() && configuration.isSingleAppKioskOverlayEnabled()) {
                startOverlay();
            }
        }, delay);
    }

    @Override
    public void stopLauncher() {
        FileLogger.debug(TAG, "stopLauncher()");
        context.stopService(new Intent(context, OverlayService.class));
        clearPreferredHome();
        setLauncherActivityEnabled(false);
    }

    /**
     * Makes the launcher the persistent home activity (device owner only) and starts it.
     */
    @Override
    public void showLauncher() {
        ComponentName launcherActivity = new ComponentName(context, LauncherActivity.class);
        DevicePolicyManager devicePolicyManager = context.getSystemService(DevicePolicyManager.class);
        if (devicePolicyManager != null && devicePolicyManager.isDeviceOwnerApp(context.getPackageName())) {
            IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
            homeFilter.addCategory(Intent.CATEGORY_HOME);
            homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
            devicePolicyManager.addPersistentPreferredActivity(AdminReceiver.getComponentName(context), homeFilter, launcherActivity);
        }
        Intent intent = new Intent().setComponent(launcherActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Gives the home screen back to the default launcher and closes this one; it stays enabled, so
     * showLauncher or startLauncherActivity bring it back.
     */
    @Override
    public void hideLauncher() {
        FileLogger.debug(TAG, "hideLauncher()");
        clearPreferredHome();
        finishLauncher();
    }

    /**
     * Runs on the handler, so a start requested afterwards comes after the finish.
     */
    @Override
    public void finishLauncher() {
        handler.post(() -> LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(LauncherActivity.ACTION_FINISH_LAUNCHER)));
    }

    @Override
    public void setConfiguration(LauncherConfiguration configuration) {
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        FileLogger.debug(TAG, "setConfiguration(), " + configuration);
        this.configuration = configuration;
        settings.edit().setLauncherType(configuration.getLauncherType())
                .setLauncherFlags(configuration.getLauncherFlags())
                .setLauncherTextColor(configuration.getTextColor().getValue())
                .setLauncherPackageNames(configuration.getHomePackageNames())
                .setLauncherExtraPackageNames(configuration.getExtraPackageNames())
                .setLauncherSingleAppKioskOverlayEnabled(configuration.isSingleAppKioskOverlayEnabled())
                .setLauncherSingleAppKioskOverlayPosition(configuration.getSingleAppKioskOverlayPosition().getValue())
                .commit();
        params.postValue(LauncherParamsFactory.INSTANCE.createParams(configuration, context));
    }

    /**
     * The launcher is active while its activity is enabled, which lasts across restarts.
     */
    @Override
    public boolean isLauncherActive() {
        return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, LauncherActivity.class))
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    private void setLauncherActivityEnabled(boolean enabled) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, LauncherActivity.class),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    private void clearPreferredHome() {
        DevicePolicyManager devicePolicyManager = context.getSystemService(DevicePolicyManager.class);
        if (devicePolicyManager != null && devicePolicyManager.isDeviceOwnerApp(context.getPackageName())) {
            devicePolicyManager.clearPackagePersistentPreferredActivities(AdminReceiver.getComponentName(context), context.getPackageName());
        }
    }

    /**
     * The overlay needs API 28 and the permission to draw over other apps.
     */
    private void startOverlay() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !Settings.canDrawOverlays(context)) {
            FileLogger.warn(TAG, "Kiosk overlay not started, overlay permission missing or not supported.");
            return;
        }
        Intent intent = new Intent(context, OverlayService.class);
        intent.putExtra("overlay_position", configuration.getSingleAppKioskOverlayPosition().getValue());
        ContextCompat.startForegroundService(context, intent);
    }
}
