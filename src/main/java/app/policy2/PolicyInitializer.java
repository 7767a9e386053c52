package app.policy2;

import android.os.Build;

import logging.FileLogger;

/**
 * Runs before a deny package policy is built for the cross-profile contacts restrictions.
 */
abstract class PolicyInitializer {

    /**
     * Logs the platform level the package policy is built for; PackagePolicy exists from API 34.
     */
    static void initialize() {
        FileLogger.debug("PolicyInitializer", "initialize(), building package policy for API " + Build.VERSION.SDK_INT);
    }
}
