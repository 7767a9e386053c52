/*
 * Keeps a configured app pinned in lock task (kiosk) mode by reacting to boot, unlock, carrier and
 * SIM broadcasts. A single shared instance from getInstance holds flags that tie the calls
 * together: simLocked blocks starts while the SIM is locked, stoppedIntentionally lets
 * handleKioskModeExit skip one restart after a deliberate stop, and keyguardWasLocked keeps the
 * next USER_PRESENT broadcast from starting kiosk mode. Starts and stops go through the device
 * policy controller from ServiceLocator, using the package name, UI feature flags and allowed
 * packages from the agent settings.
 */
package kiosk;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.model.ServiceLocator;
import app.model.DeviceUtils;

import logging.FileLogger;

import device.policy.DevicePolicyController2;

public class KioskModeRunner extends BroadcastReceiver {

    private static final String TAG = "KioskModeRunner";

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile KioskModeRunner instance;
    /**
     * Set when a stop happens while the keyguard is locked; onReceive then ignores the next
     * USER_PRESENT and clears the flag.
     */
    private boolean keyguardWasLocked;
    /**
     * True after a LOCKED SIM state and false after READY or ABSENT; while true, startKioskMode
     * returns without starting.
     */
    private boolean simLocked;
    /**
     * Set by a successful stopKioskModeInternal and consumed by handleKioskModeExit, so one
     * intentional stop suppresses exactly one restart.
     */
    private boolean stoppedIntentionally;

    private KioskModeRunner() {
    }

    public static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(TelephonyManager.ACTION_SUBSCRIPTION_CARRIER_IDENTITY_CHANGED);
        intentFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
        return intentFilter;
    }

    public static KioskModeRunner getInstance() {
        if (instance == null) {
            synchronized (KioskModeRunner.class) {
                if (instance == null) {
                    instance = new KioskModeRunner();
                }
            }
        }
        return instance;
    }

    private void handleSimStateChanged(Context context, Intent intent) {
        BaseBundle extras = intent.getExtras();

        if (extras == null) {
            FileLogger.debug(TAG, "received ANDROID_ACTION_SIM_STATE_CHANGED without extras.");
            return;
        }

        // The SIM state is read from the extra keyed "ss"; a missing bundle or value is logged and
        // ignored.
        String samStatus = extras.getString("ss", null);

        if (samStatus == null) {
            FileLogger.debug(TAG, "ANDROID_ACTION_SIM_STATE_CHANGED did not contain sim state as an extra.");
            return;
        }

        // LOCKED stops kiosk mode; READY and ABSENT clear the lock and try to start again, still
        // subject to every check in startKioskMode.
        switch (samStatus) {
            case "LOCKED":
                simLocked = true;
                stopKioskMode(context);
                break;
            case "READY":
            case "ABSENT":
                simLocked = false;
                startKioskMode(context);
                break;
            default:
                FileLogger.verbose(TAG, "Sim status ignored: " + samStatus);
        }
    }

    public static boolean isLockTaskModeOn(final Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int lockTaskState = activityManager.getLockTaskModeState();
        // Only LOCK_TASK_MODE_LOCKED counts, so pinned mode and no lock task both give false.
        boolean isLockTaskModeOn = lockTaskState == ActivityManager.LOCK_TASK_MODE_LOCKED;
        FileLogger.debug(TAG, "isLockTaskModeOn(), result=" + isLockTaskModeOn);
        return isLockTaskModeOn;
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    private boolean shouldStartKioskMode(Context context) {
        final KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A null KeyguardManager is treated as unlocked, so only a locked device or an already
        // active lock task mode blocks a start.
        final boolean isKeyguardActive = keyguardManager != null && keyguardManager.isDeviceLocked();
        return !isKeyguardActive && !isLockTaskModeOn(context);
    }

    /**
     * Either restarts kiosk mode or, when the last stop was intentional, consumes that flag so the
     * next exit restarts again.
     */
    public void handleKioskModeExit(Context context) {
        FileLogger.debug(TAG, "handleKioskModeExit(), intentional shut off: " + stoppedIntentionally);
        if (!stoppedIntentionally) {
            startKioskMode(context);
        } else {
            stoppedIntentionally = false;
        }
    }

    /**
     * Unlike startKioskMode, this skips the keyguard and SIM checks: if lock task mode is on it
     * clears the kiosk packages first, without notifications, then applies the current settings
     * again, and it leaves stoppedIntentionally untouched.
     */
    public void restartKioskMode(Context context) {
        if (!isSupported()) {
            FileLogger.verbose(TAG, "Kiosk mode not supported.");
            return;
        }

        String kioskModeApp = ServiceLocator.getAgentSettings().getKioskModePackageName();

        if (TextUtils.isEmpty(kioskModeApp)) {
            FileLogger.verbose(TAG, "restartKioskMode(), No application intended for kiosk mode.");
            return;
        }

        FileLogger.debug(TAG, "restartKioskMode(), Reactivating kiosk mode for application " + kioskModeApp);
        try {
            DevicePolicyController2 dpm = ServiceLocator.getDevicePolicyController();
            if (isLockTaskModeOn(context)) {
                dpm.clearKioskModePackages(false);
            }
            dpm.setKioskMode(kioskModeApp,
                    ServiceLocator.getAgentSettings().getKioskModeUiFeatureFlags(),
                    ServiceLocator.getAgentSettings().getKioskModeAllowedPackageNames());
        } catch (Exception e) {
            FileLogger.errorWithThrowable(TAG, e, "Failed to restart kiosk mode.");
        }
    }

    /**
     * Returns without acting when the platform is below API 28, the device is locked or already in
     * lock task mode, a SIM PIN prompt is active, the SIM is locked, or no kiosk package is
     * configured; controller failures are logged as warnings, not thrown.
     */
    public void startKioskMode(Context context) {
        if (!isSupported()) {
            FileLogger.verbose(TAG, "Kiosk mode not supported.");
            return;
        }

        if (!shouldStartKioskMode(context)) {
            FileLogger.verbose(TAG, "No need to start kiosk mode.");
            return;
        }

        if (DeviceUtils.isSimPinPromptActive(context)) {
            return;
        }

        if (simLocked) {
            FileLogger.debug(TAG, "User is entering SIM card pin.");
            return;
        }

        String kioskModeApp = ServiceLocator.getAgentSettings().getKioskModePackageName();

        if (TextUtils.isEmpty(kioskModeApp)) {
            FileLogger.verbose(TAG, "No kiosk mode app set.");
            return;
        }

        try {
            DevicePolicyController2 dpm = ServiceLocator.getDevicePolicyController();
            FileLogger.debug(TAG, "startKioskMode(), starting kiosk mode with package: " + kioskModeApp);
            dpm.setKioskMode(kioskModeApp,
                    ServiceLocator.getAgentSettings().getKioskModeUiFeatureFlags(),
                    ServiceLocator.getAgentSettings().getKioskModeAllowedPackageNames());
        } catch (Exception e) {
            FileLogger.warnWithThrowable(TAG, e, "Failed to start kiosk mode.");
        }
    }

    public boolean stopKioskMode(Context context) {
        return stopKioskModeInternal(context, false, false);
    }

    public boolean stopKioskModeInternal(Context context, boolean enableNotifications, boolean clearSecureStore) {
        // Returns false without touching any flag when lock task mode is off, so
        // stoppedIntentionally stays false.
        if (!isLockTaskModeOn(context)) {
            FileLogger.verbose(TAG, "Kiosk mode not on.");
            return false;
        }

        try {
            DevicePolicyController2 dpm = ServiceLocator.getDevicePolicyController();
            FileLogger.debug(TAG, "stopKioskMode(), stopping kiosk mode temporarily.");
            // Set before the controller call and reset in the catch, so a failed stop does not
            // suppress the next restart.
            stoppedIntentionally = true;
            dpm.clearKioskModePackages(enableNotifications);
            if (clearSecureStore) {
                ServiceLocator.getPolicyManager().disableKioskModeRestrictions();
            }
            final KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            boolean isMobileKeyguardLocked = keyguardManager.isKeyguardLocked();
            // The flag is only set here and cleared in onReceive, so a stop with an unlocked
            // keyguard leaves an earlier true value in place.
            if (isMobileKeyguardLocked) {
                keyguardWasLocked = true;
            }
            return true;
        } catch (Exception e) {
            FileLogger.warnWithThrowable(TAG, e, "Failed to stop kiosk mode.");
            stoppedIntentionally = false;
            return false;
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();

        FileLogger.debug(TAG, "onReceive(), action=" + action);

        if (action == null) {
            FileLogger.warn(TAG, "onReceive(), received an intent with no action.");
            return;
        }

        // && binds tighter than ||: USER_PRESENT counts only while keyguardWasLocked is false,
        // BOOT_COMPLETED always counts, and the carrier change counts on API 28+. For example, a
        // stop while locked sets the flag, the next USER_PRESENT starts nothing, and the flag is
        // then cleared so the following one does.
        boolean isBootOrUserActionReceived = !keyguardWasLocked && action.equals(Intent.ACTION_USER_PRESENT)
                || action.equals(Intent.ACTION_BOOT_COMPLETED)
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && action.equals(TelephonyManager.ACTION_SUBSCRIPTION_CARRIER_IDENTITY_CHANGED);

        if (isBootOrUserActionReceived) {
            startKioskMode(context);

        } else if (action.equals("android.intent.action.SIM_STATE_CHANGED")) {
            handleSimStateChanged(context, intent);
        }

        // Cleared after every broadcast that has an action, SIM state changes included, so the
        // flag only affects the first broadcast received after it was set.
        if (keyguardWasLocked) {
            keyguardWasLocked = false;
        }
    }

}
