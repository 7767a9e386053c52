/*
 * Receives package, silent install/uninstall result, dialog and download-complete broadcasts and
 * turns each into a deployment status update. onReceive picks an ActionState and DeploymentType
 * for each action, resolves the package through getPackageIdentifier and passes everything to
 * updateStatus. updateStatus may send an ordered broadcast on the calling thread, then runs
 * handleStatusUpdate on a new thread. handleStatusUpdate hands the status to the app deployer and,
 * after a replaced-package broadcast, also checks whether kiosk mode must restart.
 * Download-complete broadcasts skip this path and ask the deployer, on their own thread, to
 * install the downloaded APK.
 */
package com.welririo.client.systemservices.applications;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.text.TextUtils;

import com.dcmglobal.client.testing.R;

import app.model.ActionState;
import app.model.DeploymentType;
import app.model.ServiceLocator;

import app.deployment2.ComponentFactory;

import logging.FileLogger;

import kiosk.KioskModeRunner;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ApplicationListener extends BroadcastReceiver {
    private static final String TAG = "ApplicationListener";

    /**
     * Maps the "type" extra with an exact, case-sensitive match: "app_install" gives DEPLOYMENT,
     * "app_uninstall" gives UNDEPLOYMENT, and a missing or other value leaves UNKNOWN.
     */
    private DeploymentType getDeploymentType(Intent intent) {
        DeploymentType deploymentType = DeploymentType.UNKNOWN;
        if ("app_install".equals(intent.getStringExtra("type"))) {
            deploymentType = DeploymentType.DEPLOYMENT;
        } else if ("app_uninstall".equals(intent.getStringExtra("type"))) {
            deploymentType = DeploymentType.UNDEPLOYMENT;
        }
        return deploymentType;
    }

    /**
     * Platform package broadcasts carry the package as data of the form "package:<name>", so the
     * prefix is stripped, e.g. "package:com.example.app" becomes "com.example.app". Every other
     * action, such as the confirm, decline and dialog-shown broadcasts, supplies the name in the
     * "identifier" extra instead.
     */
    private String getPackageIdentifier(Intent intent) {
        String packageIdentifier;
        if (!intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) &&
                !intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) &&
                !intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            packageIdentifier = intent.getStringExtra("identifier");
        } else {
            packageIdentifier = intent.getDataString().replace("package:", "");
        }
        return packageIdentifier;
    }

    /**
     * Restarts kiosk mode when the replaced package matches the configured kiosk package or the
     * fixed second package, both compared ignoring case. With no kiosk package configured it only
     * logs, even for that second package.
     */
    private void handleKioskReactivation(Context context, String str) {
        FileLogger.debug(TAG, "handleKioskReactivation(), Checking if update to kiosk application happened.");
        String kioskPackage = ServiceLocator.getAgentSettings().getKioskModePackageName();
        if (TextUtils.isEmpty(kioskPackage)) {
            FileLogger.verbose(TAG, "handleKioskReactivation(), No application intended for kiosk mode.");
        } else if (kioskPackage.equalsIgnoreCase(str) || "com.google.android.gms".equalsIgnoreCase(str)) {
            KioskModeRunner.getInstance().restartKioskMode(context);
        }
    }

    /**
     * Asks the package manager built by ComponentFactory whether the package in the intent data is
     * managed. onReceive uses this so that managed packages report a status even when the added or
     * removed broadcast is one half of a replace.
     */
    private boolean isManagedPackage(Intent intent, Context context) {
        String replace = intent.getDataString().replace("package:", "");
        return ComponentFactory.createPackageManager(context).isPackageManaged(replace);
    }

    /**
     * The id is passed on unchanged and is -1 when the broadcast had no download id extra.
     */
    private static void handleDownloadComplete(long downloadId) {
        ServiceLocator.getAppDeployer().installDownloadedApkPackage(downloadId);
    }

    /**
     * Runs on a background thread. A completed deployment of the hard-coded package goes to
     * completeClientUpdate instead of the normal status update; every other combination is
     * recorded through updateDeploymentStatus. Kiosk reactivation is checked only for
     * replaced-package broadcasts, and only after the status has been handed over.
     */
    private void handleStatusUpdate(String packageName, ActionState state, DeploymentType deploymentType, int errorCode, String errorMessage, String action, Context context) {
        if ("com.dcmglobal.client.testing".equalsIgnoreCase(packageName) && state == ActionState.COMPLETED && deploymentType == DeploymentType.DEPLOYMENT) {
            ServiceLocator.getAppDeployer().completeClientUpdate();
        } else {
            ServiceLocator.getAppDeployer().updateDeploymentStatus(state, deploymentType, packageName, errorCode, errorMessage);
        }
        
        if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            handleKioskReactivation(context, packageName);
        }
    }

    private void updateStatus(ActionState aStatus, DeploymentType aDeploymentType, String aPackageName, int aErrorCode, String aErrorMessage, final Context aContext, String aAction) {
        FileLogger.debug(TAG, "updateStatus(), aStatus=" + aStatus + ", aDeploymentType=" + aDeploymentType + ", aErrorCode=" + aErrorCode + ", aPackageName=" + aPackageName);

        // When the Play Store itself was updated, announce it with an ordered broadcast.
        if ("com.android.vending".equalsIgnoreCase(aPackageName)) {
            if (aStatus == ActionState.COMPLETED
                    && aDeploymentType == DeploymentType.DEPLOYMENT) {
                // Sent on the calling thread with no receiver permission, before the status work
                // moves to a background thread.
                Intent broadcastIntent = new Intent("com.welririo.client.PLAY_STORE_UPDATED_ACTION");
                aContext.sendOrderedBroadcast(broadcastIntent, null);
            }
        }

        // Final copies of the parameters for capture by the lambda below.
        final ActionState status = aStatus;
        final DeploymentType deploymentType = aDeploymentType;
        final String packageName = aPackageName;
        final int errorCode = aErrorCode;
        final String errorMessage = aErrorMessage;
        final Context context = aContext;
        final String action = aAction;

        // Each status update gets a new thread, so updates from different broadcasts can run
        // concurrently and finish in any order.
        Thread thread = new Thread(() -> handleStatusUpdate(packageName, status, deploymentType, errorCode, errorMessage, action, context));
        thread.start();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        FileLogger.verbose(TAG, "onReceive(), action=" + intent.getAction() + ", data=" + intent.getDataString());

        String action = intent.getAction();
        // Every branch below compares against action, so an intent without one is dropped here.
        if (action == null) {
            FileLogger.error(TAG, "onReceive(), broadcast intent action was null.");
            return;
        }

        if (action.equals("com.welririo.client.UNINSTALL_APP_SILENTLY")) {
            // A missing status extra reads as 0, which is STATUS_SUCCESS, so such a broadcast
            // reports nothing.
            int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, 0);
            if (status != (PackageInstaller.STATUS_SUCCESS) && status != (PackageInstaller.STATUS_PENDING_USER_ACTION)) {
                String statusMessage = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
                FileLogger.debug(TAG, "Silent application uninstallation of package " + intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME) + " failed with status " + status + ", details: " + statusMessage);

                // Reported with error code 0 and a message that embeds the installer's status
                // message.
                updateStatus(ActionState.FAILED, DeploymentType.UNDEPLOYMENT, intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME), 0, context.getString(R.string.app_deployment_error_uninstall_failed, statusMessage), context, intent.getAction());
            }
        } else if (action.equals("com.welririo.client.INSTALL_APP_SILENTLY")) {
            // Success is reported by the package broadcasts, and a pending user action is not a
            // failure, as with silent uninstalls.
            int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, 0);
            if (status != (PackageInstaller.STATUS_SUCCESS) && status != (PackageInstaller.STATUS_PENDING_USER_ACTION)) {
                FileLogger.debug(TAG, "Silent application installation of package " + intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME) + " failed with status " + status + ", details: " + intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
                // Failed installs use error code 5 and a fixed message; the installer's detail is
                // only logged.
                updateStatus(ActionState.FAILED, DeploymentType.DEPLOYMENT, intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME), 5, context.getString(R.string.app_deployment_error_install_error), context, intent.getAction());
            }
        } else if ((action.equals(Intent.ACTION_PACKAGE_ADDED) &&
                (isManagedPackage(intent, context) || !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))) ||
                action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            // An added package counts as a completed deployment when it is managed or when the add
            // is not part of a replace, and a replace broadcast always counts. A replace of an
            // unmanaged package therefore reports once, through ACTION_PACKAGE_REPLACED, rather
            // than also through its added and removed halves.
            updateStatus(ActionState.COMPLETED, DeploymentType.DEPLOYMENT, getPackageIdentifier(intent), 0, null, context, action);
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED) &&
                (isManagedPackage(intent, context) || !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))) {
            // Removal follows the same rule as adding, so the removed half of a replace reports
            // only for managed packages.
            updateStatus(ActionState.COMPLETED, DeploymentType.UNDEPLOYMENT, getPackageIdentifier(intent), 0, null, context, action);
        } else if (action.equals("com.welririo.client.OPERATION_CONFIRMED") && intent.hasExtra("type")) {
            String aIntentOrigin = intent.getStringExtra("type");
            // Both origins uninstall the hard-coded package through the app deployer. A main
            // profile removal first unregisters this receiver from LocalBroadcastManager, so it
            // gets no further local broadcasts.
            if ("undeployment".equals(aIntentOrigin) || "main_profile_removal".equals(aIntentOrigin)) {
                if ("main_profile_removal".equals(aIntentOrigin)) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                }
                ServiceLocator.getAppDeployer().uninstallApplication("com.dcmglobal.client.testing");
            } else if ("app_uninstall".equalsIgnoreCase(aIntentOrigin) || "app_install".equalsIgnoreCase(aIntentOrigin)) {
                // The type and identifier extras are read again by getDeploymentType and
                // getPackageIdentifier to build the DIALOG_ACCEPTED status.
                updateStatus(ActionState.DIALOG_ACCEPTED, getDeploymentType(intent), getPackageIdentifier(intent), 0, null, context, action);
            }
        } else if (action.equals("com.welririo.client.OPERATION_DECLINED") && intent.hasExtra("type")) {
            String declineOrigin = intent.getStringExtra("type");
            if ("app_uninstall".equalsIgnoreCase(declineOrigin) || "app_install".equalsIgnoreCase(declineOrigin)) {
                // A declined dialog is reported as FAILED with error code 1 and the user-declined
                // message.
                updateStatus(ActionState.FAILED, getDeploymentType(intent), getPackageIdentifier(intent), 1, context.getString(R.string.app_deployment_error_user_declined), context, action);
            }
        } else if (action.equals("com.welririo.client.systemservices.applications.INSTALL_DIALOG_SHOWN")) {
            // There is no type filter here, so a missing or unmatched type extra is reported as
            // UNKNOWN.
            updateStatus(ActionState.DIALOG_SHOWN, getDeploymentType(intent), getPackageIdentifier(intent), 0, null, context, action);
        } else if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // -1 is the fallback when the extra is absent. The install runs on a new thread so
            // that onReceive returns at once.
            final long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Thread thread = new Thread(() -> handleDownloadComplete(downloadId));
            thread.start();
        }
    }
}
