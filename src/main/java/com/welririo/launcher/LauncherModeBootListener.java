/*
 * Handles device boot broadcasts by making sure the application is initialized and then waking the
 * launcher service. Every received action is logged, and any other action stops after logging.
 */
package com.welririo.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welririo.client.application.ARMApplication;

import java.util.Objects;

import logging.FileLogger;

import utils.LauncherUtils;

public final class LauncherModeBootListener extends BroadcastReceiver {

    public static final Companion Companion = new Companion();

    @Override
    public void onReceive(Context context, Intent intent) {
        FileLogger.debug("LauncherModeBootListener", "onReceive(), action: " + intent.getAction());

        if (intent.getAction() != null && Objects.equals(intent.getAction(), "android.intent.action.BOOT_COMPLETED")) {
            // Initialization runs first, so the application is set up before the launcher service
            // is woken.
            ARMApplication.getApplication().ensureInitialized();

            FileLogger.debug("LauncherModeBootListener", "Waking up launcher service");
            LauncherUtils.wakeUpLauncherService();
        }
    }

    public static final class Companion {
        private Companion() {}
    }
}
