/*
 * Adds device-owner launcher and kiosk (lock task) control on top of the token password
 * controller. setLauncherMode first tears down any earlier setup with removeLauncherMode, then
 * builds a LauncherConfiguration. For a kiosk configuration it commits the kiosk settings before
 * calling setKioskMode, because setKioskMode reads the restriction flags back from agent settings.
 * setKioskMode whitelists the lock-task packages, sets lock-task features, reapplies aggregated
 * restrictions, holds or releases the screen wake lock, and launches the target app with lock task
 * enabled. clearKioskModePackages empties the lock-task list and releases the wake lock.
 * removeLauncherMode stops the kiosk runner, wipes the stored kiosk settings and shuts the
 * launcher down.
 */
package device.policy;

import android.app.ActivityOptions;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.dcmglobal.client.testing.R;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.deployment2.PackageInspector;
import app.model.ColorScheme;
import app.model.Corner;
import app.model.EuiccWipeFlag;
import app.model.ManagementMode;
import app.model.ProvisioningException;
import app.model.ScreenStateType;
import app.model.ServiceLocator;
import app.model.UserRestrictionFlag;
import app.model.DeviceUtils;
import app.policy.LauncherModePolicy;
import device.power.WakeLockHolder;
import kiosk.KioskModeRunner;
import launcher.LauncherConfiguration;
import launcher.LauncherConfigurationFactory;
import launcher.LauncherController;
import logging.FileLogger;

class KioskModeController extends TokenPasswordController {

	/*
	 * CONSTRUCTION
	 */

    KioskModeController(final Context aContext, final DevicePolicyController.AdminType aAdminType) {
        super(aContext, aAdminType);
    }

    @Override
    public void setLauncherMode(final LauncherModePolicy aConfiguration) throws PolicyException {
        FileLogger.debug(tag, "setLauncherMode(): Setting launcher configuration");
        // Launcher mode is refused unless the client is device owner.
        if (!DeviceUtils.getManagementType(context).equals(ManagementMode.DEVICE_OWNER)) {
            throw new PolicyException(context.getString(R.string.error_launcher_mode_requirements_not_filled));
        }
        // Clears the previous kiosk run, stored kiosk settings and launcher before the new
        // configuration is applied. removeLauncherMode never throws, so this step cannot abort the
        // method.
        removeLauncherMode();
        final LauncherConfiguration config =
			LauncherConfigurationFactory.create(aConfiguration.getLauncherType(), aConfiguration.getFlags(),
				ColorScheme.fromValue(aConfiguration.getDefaultTextColor()), aConfiguration.getApplications(),
				aConfiguration.getExtraApplications(), aConfiguration.isAllowDisabling(), Corner.fromValue(aConfiguration.getCorner()));

        if (config.isKioskMode()) {
            FileLogger.debug(tag, "Launcher mode, configuration contains kiosk mode, applying.");
            final int features = aConfiguration.getKioskFeatures();
            // The union of both application lists, with duplicates removed by the set.
            final Set<String> apps = Stream.concat(aConfiguration.getApplications().stream(),
				aConfiguration.getExtraApplications().stream()).collect(Collectors.toSet());
            // Persists the kiosk settings with the client's own package as lock-task package, then
            // setKioskMode actually starts lock task mode.
            ServiceLocator.getAgentSettings().edit().setKioskModePackageName("com.dcmglobal.client.testing").setKioskModeUiFeatureFlags(features)
				.setKioskModeRestrictionFlags(aConfiguration.getKioskRestrictions()).setKioskModeAllowedPackageNames(apps)
				.setLauncherSingleAppKioskOverlayEnabled(aConfiguration.isAllowDisabling()).setLauncherSingleAppKioskOverlayPosition(aConfiguration.getCorner()).commit();
            // setKioskMode returns silently when the device is locked. In that case no lock task
            // starts, but the launcher steps below still run.
            setKioskMode("com.dcmglobal.client.testing", features, apps);
        }

        final LauncherController launcher = ServiceLocator.getLauncherController();
        launcher.setConfiguration(config);
        // The non-kiosk path starts the launcher activity with argument 0. The kiosk path passes
        // 500, after setKioskMode has already launched the lock-task app.
        if (!config.isKioskMode()) {
            launcher.startLauncherActivity(0);
        } else {
            launcher.startLauncherActivity(500);
        }
    }

    @Override
    public void clearLauncherMode() throws PolicyException {
        // Delegates with aScreenSleep set to false, and that value is passed to the wake lock
        // release.
        clearKioskModePackages(false);
    }

    @Override
    public void removeLauncherMode() {
        // Stops the kiosk runner before the stored kiosk settings are reset to null and 0, then
        // stops and finishes the launcher.
        KioskModeRunner.getInstance().stopKioskMode(context);
        ServiceLocator.getAgentSettings().edit().setKioskModePackageName(null).setKioskModeUiFeatureFlags(0).setKioskModeRestrictionFlags(0).setKioskModeAllowedPackageNames(null).commit();
        final LauncherController launcher = ServiceLocator.getLauncherController();
        launcher.stopLauncher();
        launcher.finishLauncher();
        try {
            // Any failure while reapplying restrictions is only logged, so removeLauncherMode never
            // throws.
            ServiceLocator.getPolicyManager().setAggregateAfwRestrictions();
        } catch (final Exception aE) {
            FileLogger.infoFormat(tag, "AFW restrictions not set.", aE);
        }
    }

    @Override
    public void clearKioskModePackages(final boolean aScreenSleep) throws PolicyException {
        FileLogger.debug(tag, "clearKioskModePackages(): Clearing kiosk mode");
        try {
            final String[] packages = {};
            // An empty array removes every lock-task package, which ends lock task mode for the
            // whitelisted apps.
            devicePolicyManager.setLockTaskPackages(adminComponent, packages);
            try {
                // A ProvisioningException while reapplying restrictions is only logged. The wake
                // lock is still released afterwards.
                ServiceLocator.getPolicyManager().setAggregateAfwRestrictions();
            } catch (ProvisioningException aE) {
                FileLogger.warnThrowable(tag, aE);
            }
            final WakeLockHolder wakeLockHolder = WakeLockHolder.getInstance(context);
            // The release happens only when a screen wake lock is held, and aScreenSleep is
            // forwarded as the release flag.
            if (wakeLockHolder.isScreenWakeLockHeld()) {
                wakeLockHolder.releaseWakeLockWithFlags(ScreenStateType.SCREEN_ON, aScreenSleep);
            }
            FileLogger.debug(tag, "Cleared kiosk mode packages, device should exit kiosk mode");
        } catch (final SecurityException e) {
            FileLogger.errorWithThrowable(tag, e, "Failed to clear kiosk mode from device");
            throw new PolicyException(e.getMessage());
        }
    }

    @Override
    protected int getPlatformWipeFlags(final int aWipeFlags) {
        // Starts from the base class flags and adds the platform eUICC wipe bit only when
        // WIPE_EUICC is set in aWipeFlags. Otherwise the base result is returned unchanged.
        int platformWipeFlags = super.getPlatformWipeFlags(aWipeFlags);
        if (EuiccWipeFlag.WIPE_EUICC.isSet(aWipeFlags)) {
            platformWipeFlags |= DevicePolicyManager.WIPE_EUICC;
        }
        return platformWipeFlags;
    }

    /**
     * Starts the designated application in kiosk mode.
     * @param packageName 			package name of the application to be configured
     * @param features  			flags to configure other settings for the target app,
     * 								as defined in {@link android.app.admin.DevicePolicyManager#LOCK_TASK_FEATURE_HOME} et al.
     * @param aApplications 		additional package names allowed in lock task mode
     * @throws PolicyException If the application cannot be started or kiosk mode cannot be activated
     */
    @Override
    public void setKioskMode(final String packageName, final int features, final Set<String> aApplications) throws PolicyException {
        FileLogger.debug(tag, String.format("setKioskMode(%s): Starting kiosk mode configuration", packageName));
        try {

            final KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
            // A locked device returns without an exception, so the caller sees success even though
            // nothing was changed.
            if ((keyguardManager != null) && keyguardManager.isDeviceLocked()) {
                FileLogger.debug(tag, "Device is locked, kiosk mode not activated");
                return;
            }

            // The set removes duplicates; for example, when packageName is the client's own
            // package, only one entry results.
            final Set<String> whitelistedPackages = new HashSet<>();
            whitelistedPackages.add(packageName);
            whitelistedPackages.add("com.dcmglobal.client.testing");
            whitelistedPackages.addAll(aApplications);

            // Replaces the whole lock-task list rather than merging into it, so packages allowed
            // by an earlier call are dropped.
            devicePolicyManager.setLockTaskPackages(adminComponent, whitelistedPackages.toArray(new String[0]));
            devicePolicyManager.setLockTaskFeatures(adminComponent, features);
            final PackageInspector inspector = ServiceLocator.getPackageInspector();
            final ActivityOptions options = ActivityOptions.makeBasic();
            options.setLockTaskEnabled(true);
            final Intent app = inspector.getLaunchIntent(packageName);
            // By this point the lock-task packages and features are already applied. The exception
            // thrown here is caught below and rethrown as a PolicyException.
            if (app == null) {
                FileLogger.warn(tag, String.format("Kiosk for package (%s) failed", packageName));
                throw new ActivityNotFoundException(String.format("Could not start kiosk mode. Application (%s) launch intent not found.", packageName));
            } else {
                FileLogger.debug(tag, String.format("Starting application (%s) in kiosk mode", packageName));
                // NEW_TASK is required to start an activity from a non-activity context.
                // CLEAR_TASK makes the target start in a fresh task.
                app.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // re-apply restrictions before starting the kiosk application
                try {
                    ServiceLocator.getPolicyManager().setAggregateAfwRestrictions();
                } catch (ProvisioningException aE) {
                    FileLogger.warnThrowable(tag, aE);
                }
                final WakeLockHolder wakeLockHolder = WakeLockHolder.getInstance(context);
                // Reads the committed restriction flags from agent settings, not from an argument.
                // A set SCREEN_SLEEP flag means the screen wake lock is acquired; otherwise an
                // existing one is released.
                final boolean screenAwake = UserRestrictionFlag.SCREEN_SLEEP.hasFlag(ServiceLocator.getAgentSettings().getKioskModeRestrictionFlags());
                if (screenAwake && !wakeLockHolder.isScreenWakeLockHeld()) {
                    wakeLockHolder.acquireWakeLock(ScreenStateType.SCREEN_ON);
                } else if (!screenAwake && wakeLockHolder.isScreenWakeLockHeld()) {
                    wakeLockHolder.releaseWakeLock(ScreenStateType.SCREEN_ON);
                }
                // The options bundle carries setLockTaskEnabled(true), which starts the app in
                // lock task mode using the packages whitelisted above.
                context.startActivity(app, options.toBundle());
                DeviceUtils.wakeUpForQuery();
            }
        } catch (final android.content.ActivityNotFoundException e) {
            FileLogger.errorWithThrowable(tag, e, "Starting kiosk mode failed, no target activity");
            throw new PolicyException(String.format("Could not start kiosk mode. Application (%s) not found on device.", packageName));
        } catch (final SecurityException e) {
            FileLogger.errorWithThrowable(tag, e, "Failed to activate kiosk mode");
            throw new PolicyException(e.getMessage());
        }
    }

}
