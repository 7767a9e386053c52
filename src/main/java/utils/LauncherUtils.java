package utils;

import android.content.Context;

import app.model.DeviceUtils;
import app.model.ServiceLocator;

import kiosk.KioskModeRunner;

import kotlin.jvm.internal.Intrinsics;

import launcher.LauncherController;

import logging.FileLogger;

/**
 * Launcher helpers: the security code check that lets a user leave the kiosk for a while, and the
 * restart of the launcher after boot.
 */
public final class LauncherUtils {
    private static final String TAG = "LauncherUtils";

    /**
     * Compares the code with DeviceUtils.sha1Hex of the stored token, 6 characters, ignoring case,
     * the same check as SecurityCodeDialogActivity. A valid code stops kiosk mode (until
     * KioskModeRunner starts it again) and hides the launcher.
     */
    public final boolean isPasscodeValid(Context context, String passcode) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(passcode, "passcode");
        String expectedPasscode = DeviceUtils.sha1Hex(ServiceLocator.getAgentSettings().getClientGuid().getBytes(), 6);
        if (expectedPasscode == null || !expectedPasscode.equalsIgnoreCase(passcode)) {
            FileLogger.debug(TAG, "isPasscodeValid(), invalid security code");
            return false;
        }
        FileLogger.debug(TAG, "isPasscodeValid(), exiting the launcher temporarily");
        KioskModeRunner.getInstance().stopKioskModeInternal(context, false, true);
        ServiceLocator.getLauncherController().hideLauncher();
        return true;
    }

    /**
     * Starts the launcher again if it was active before the restart.
     */
    public static void wakeUpLauncherService() {
        LauncherController launcherController = ServiceLocator.getLauncherController();
        if (launcherController.isLauncherActive()) {
            launcherController.startLauncherActivity(0L);
        }
    }
}
