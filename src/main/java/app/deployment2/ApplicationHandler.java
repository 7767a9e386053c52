/*
 * Deploys and removes Android applications and keeps one InstallRecord per package and deployment
 * type in the bundle database, plus per-package runtime permission records in a separate store.
 * suggestApplicationInstallation and suggestApplicationUninstallation save a new record first,
 * then resolve it at once, show a notification, or act silently. updateDeploymentStatus is the
 * main writer: it only changes records it can load, except for one managed work-account branch,
 * and moving a record to DIALOG_ACCEPTED starts the Play Store or a DownloadManager download. The
 * saved download id later leads installDownloadedApkPackage back to the record, where it verifies
 * the file and installs it. processIncompleteDeployments polls unfinished records and marks them
 * completed, timed out or failed.
 */
package app.deployment2;

import app.data.InstallRecord;
import app.data.PermissionRecord;
import app.model.ActionState;
import app.model.DeploymentType;
import app.model.InstallSource;
import app.model.ManagementMode;
import app.model.PermissionGrant;
import app.model.ProvisioningException;
import app.model.ServiceLocator;
import app.model.SettingValue;
import app.model.UserRestriction;
import app.model.DeviceUtils;
import app.files.DeploymentException;
import app.files.StorageHelper;
import app.notification.NotificationHandler;
import app.policy2.PolicyManager;
import app.database.ContainerStore;
import app.database.DatabaseFactory;
import app.database.ShortcutStore;
import device.power.PreferenceChangeListener;
import logging.FileLogger;
import response2.ApplicationConfig;
import safe.application.KnoxActivator;
import safe.application.ServiceException;

import android.Manifest;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dcmglobal.client.testing.R;
import com.welririo.client.admin.AdminReceiver;
import com.welririo.client.engine.scheduledjobs.AppInstallTimeoutJob;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Keeps only three final collaborators. Every database is opened and closed inside the method that
 * uses it, so no state is carried between calls on an instance.
 */
class ApplicationHandler implements AppDeployer {

    private static final String TAG = "ApplicationHandler";

    /**
     * Shows the install and uninstall notifications used when neither silent path nor
     * KnoxActivator can act.
     */
    private final NotificationHandler dialogHelper;
    /**
     * Answers every package question: installed state and version, archive version, package name
     * and signatures, and system-package checks.
     */
    private final PackageInspector packageChecker;
    /**
     * Used for system services, string resources, the cache directory and broadcasts, so it must
     * outlive the handler.
     */
    private final Context context;

    //Constructor
    public ApplicationHandler(
            Context context, PackageInspector packageChecker, NotificationHandler dialogHelper) {
        // Fails fast here so no later method needs a null check on these fields.
        if (context == null || packageChecker == null || dialogHelper == null) {
            throw new IllegalArgumentException("Parameters can't be NULL");
        }
        this.context = context;
        this.dialogHelper = dialogHelper;
        this.packageChecker = packageChecker;
    }

    /**
     * Pushes the stored grant state of each saved permission of an installed package to
     * DevicePolicyManager, using the client's admin component. If the package is missing, nothing
     * is applied and only a debug line is logged. A caller that already holds the permission
     * database passes it in; with null, a database is opened here and closed again.
     */
    private void applySavedRuntimePermissions(String packageName,
                                              ContainerStore database) {
        if (packageChecker.isPackageInstalled(packageName, null)) {
            DevicePolicyManager policyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            boolean closeDb = false;
            // Records that this method owns the database, so only a database opened here is closed
            // at the end.
            if (database == null) {
                database = DatabaseFactory.createAppPermissionDatabase(context);
                closeDb = true;
            }
            ComponentName component = AdminReceiver.getComponentName(context);
            // 載入應用建置記錄的所有權限
            List<PermissionRecord> permissions = database.loadByGuid(packageName);
            for (PermissionRecord permission : permissions) {
                String name = permission.getPermissionName();
                PermissionGrant value = permission.getPermissionValue();
                // Reads the live state first so setPermissionGrantState is only called when the
                // stored code differs from what the device already has.
                int grantState = policyManager.getPermissionGrantState(component, packageName, name);
                if (value.getCode() != grantState) {
                    FileLogger.debug(TAG, "applySavedRuntimePermissionsForPackage(), setting permission " + permission.getPermissionName() + " to " + value + " for package " + packageName);
                    policyManager.setPermissionGrantState(component, packageName, name, value.getCode());
                }
            }
            // A caller's database stays open, because updateRuntimePermissions keeps writing to it
            // after this call returns.
            if (closeDb) {
                database.close();
            }
        } else {
            FileLogger.debug(TAG, "applySavedRuntimePermissionsForPackage(), package " + packageName + " is not installed");
        }
    }

    /**
     * Returns true as soon as any signature of the downloaded archive equals any signature of the
     * installed package. For example, archive {A} against installed {B, A}: A vs B fails, A vs A
     * matches, result true. An unreadable archive or null installed signatures gives false.
     */
    private boolean verifyPackageSignatures(String packageName, String filePath) {
        boolean signatureOk = false;
        Signature[] archiveSignatures = packageChecker.getArchiveSignatures(filePath);
        Signature[] packageSignatures = null;
        if (archiveSignatures != null) {
            packageSignatures = packageChecker.getPackageSignatures(packageName);
            if (packageSignatures != null) {
                for (Signature archiveSignature : archiveSignatures) {
                    // The hash codes are used only in the verbose log. The match itself uses
                    // Signature.equals.
                    int archiveSignatureHash = archiveSignature.hashCode();
                    for (Signature packageSignature : packageSignatures) {
                        int packageSignatureHash = packageSignature.hashCode();
                        FileLogger.verbose(TAG, "Comparing signatures of application " + packageName +
                                " with hash " + archiveSignatureHash + " and " + packageSignatureHash);
                        if (archiveSignature.equals(packageSignature)) {
                            FileLogger.debug(TAG, "Found matching signature for application " + packageName);
                            signatureOk = true;
                            break;
                        }
                    }
                    // Leaves the outer loop too, once the inner loop has found a match.
                    if (signatureOk) {
                        break;
                    }
                }
            }
            // Also reached when the installed package's signatures could not be read, because
            // signatureOk is still false then.
            if (!signatureOk) {
                FileLogger.debug(TAG, "Signature mismatch for application " + packageName);
            }
        } else {
            // 無法取得簽章資訊時不允許安裝
            FileLogger.warn(TAG, "Could not get signatures for application " + packageName + " (" + filePath + "), signatures cannot be verified");
            signatureOk = false;
        }
        return signatureOk;
    }

    //Download App package
    private void downloadApkPackage(String packageName, String url, long installId, boolean allowMetered) {
        FileLogger.debug(TAG, "downloadAPKPackage(), aPackageName=" + packageName + ", aPackageUrl=" + url + ", aDeploymentId=" + installId + ", aAllowedOverMetered=" + allowMetered);
        try {
            //Download APK from specified URL
            long downloadId = DeviceUtils.enqueueDownload(context, Uri.parse(url), false, allowMetered);
            // An id of -1 from enqueueDownload is turned into an exception so that it takes the
            // same catch path as every other failure.
            if(downloadId != -1) {
                ShortcutStore database = DatabaseFactory.createBundleDatabase(context);
                InstallRecord deployment = database.loadByPackageNameAndType(packageName, DeploymentType.DEPLOYMENT);
                // Without a record the download still runs, but installDownloadedApkPackage will
                // not find a record for its id and will do nothing.
                if(deployment != null) {
                    // The download id is stored so the completed download can later be matched
                    // back to this record by installDownloadedApkPackage and processIncompleteDeployments.
                    deployment.setDownloadId(downloadId);
                    database.saveEntry(deployment);
                } else {
                    FileLogger.warn(TAG, "downloadAPKPackage(), deployment was null.");
                }
                database.close();
            } else {
                throw new Exception("Downloading failed");
            }
        } catch(Exception e) {
            FileLogger.warnWithThrowable(TAG, e, "Downloading URL " + url + " failed: " + e.getMessage());
            updateDeploymentStatus(ActionState.FAILED, DeploymentType.DEPLOYMENT, packageName, 4, e.getMessage());
        }
    }

    /**
     * Returns the local URI of a finished download, or null. A row that is not STATUS_SUCCESSFUL
     * also marks the deployment FAILED with error code 4, with its status and reason in the
     * message. If no row exists, the method returns null and leaves the status unchanged.
     */
    private Uri getDownloadedApkUri(long downloadManagerId, final String packageName) {
        Uri uri = null;
        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadManagerId);
        Cursor cursor = downloadManager.query(query);
        if(cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                uri = Uri.parse(uriString);
            } else {
                int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                FileLogger.warn(TAG, "Download not successful, aPackageName=" + packageName + ", status=" + status + ", reason=" + reason);
                updateDeploymentStatus(ActionState.FAILED, DeploymentType.DEPLOYMENT, packageName, 4, context.getString(R.string.app_deployment_error_download_error, status, reason));
            }
        }
        // Closes the cursor on both the found and not-found paths before returning.
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return uri;
    }

    /**
     * Tries a PackageInstaller session first. If that is skipped or fails, it tries the
     * KnoxActivator app policy manager, which reads the temporary file path. If neither installs,
     * the deployment is marked FAILED with error code 5, because no install dialog is offered. A
     * ServiceException marks the install error itself and clears showDialog, so the record is
     * never updated twice.
     */
    private void installApkPackage(Uri uri, String filePath, String packageName) {
        FileLogger.debug(TAG, "installAPKPackage(), aUri=" + uri + ", aTempFilePath=" + filePath + ", aPackageName=" + packageName);
        boolean wasHidden = KnoxActivator.isPackageHidden(packageName);
        boolean showDialog = false;
        try {
            // For a hidden package the session install is not attempted at all, because the short
            // circuit goes straight to the KnoxActivator route.
            if (wasHidden || !installApkSilently(uri, packageName)) {
                if (KnoxActivator.isEnabled()) {
                    showDialog = !KnoxActivator.getAppPolicyManager().installApplication(filePath, packageName, false);
                } else {
                    showDialog = true;
                }
            }
        } catch (ProvisioningException e) {
            // A ProvisioningException means KnoxActivator is unavailable here, so the
            // silent-not-supported failure below records the outcome.
            showDialog = true;
            FileLogger.debug(TAG, "SAFE not supported, aPackageName=" + packageName);
        } catch (ServiceException e) {
            showDialog = false;
            updateDeploymentStatus(ActionState.FAILED, DeploymentType.DEPLOYMENT, packageName, 5, context.getString(R.string.app_deployment_error_install_error));
        }
        // Sets the hidden state again after the attempt, so a package that was hidden before is
        // left hidden.
        if (wasHidden) {
            KnoxActivator.setPackageHidden(wasHidden, packageName);
        }
        if (showDialog) {
            FileLogger.debug(TAG, "APK not installed silently and showing dialog no longer supported, aPackageName=" + packageName);
            updateDeploymentStatus(ActionState.FAILED, DeploymentType.DEPLOYMENT, packageName, 5, context.getString(R.string.app_deployment_error_silent_not_supported));
        }
    }

    /**
     * Needs INSTALL_PACKAGES or device-owner mode, and returns false without trying otherwise. The
     * APK is streamed into a new full-install session and committed. True only means the commit
     * was handed over. The real result comes back later through the INSTALL_APP_SILENTLY broadcast
     * to this package. Any exception returns false, so installApkPackage moves to its fallback.
     */
    private boolean installApkSilently(Uri packageUri, String packageName) {
        boolean installed = false;
        boolean canInstall = DeviceUtils.hasPermission(context, Manifest.permission.INSTALL_PACKAGES) || ManagementMode.DEVICE_OWNER.equals(DeviceUtils.getManagementType(context));
        FileLogger.debug(TAG, "installSilently, aPackageUri=" + packageUri.toString() + ", aPackageName=" + packageName + ", permissionsOk=" + canInstall);
        if (canInstall) {
            FileLogger.debug(TAG, "API level is high enough and we have the required permissions, installing package silently");
            InputStream in = null;
            OutputStream out = null;
            PackageInstaller.Session session = null;
            try {
                String scheme = packageUri.getScheme();
                // Content URIs, such as DownloadManager results, are read through the
                // ContentResolver. Any other scheme is converted to java.net.URI and opened by
                // StorageHelper.
                if ("content".equals(scheme)) {
                    ContentResolver contentResolver = context.getContentResolver();
                    in = contentResolver.openInputStream(packageUri);
                } else {
                    StorageHelper storageHelper = ServiceLocator.getStorageHelper();
                    URI tmpUri = new URI(packageUri.toString());
                    in = storageHelper.openStream(tmpUri);
                }

                PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
                PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                params.setReferrerUri(packageUri);
                int sessionId = packageInstaller.createSession(params);
                session = packageInstaller.openSession(sessionId);
                // Length -1 tells the session that the size is unknown. The package name is used
                // only as the entry name inside the session.
                out = session.openWrite(packageName, 0, -1);

                // Copies in 64 KiB blocks (65536 bytes) until read returns -1 at end of stream.
                byte[] buffer = new byte[65536];
                int c;
                while ((c = in.read(buffer)) != -1) {
                    out.write(buffer, 0, c);
                }
                // fsync must come before commit so that every written byte is persisted when the
                // installer reads the session.
                session.fsync(out);
                in.close();
                out.close();

                Intent intent = new Intent("com.welririo.client.INSTALL_APP_SILENTLY").setPackage(context.getPackageName());
                // The session id is used as the request code, so broadcasts for concurrent
                // sessions do not replace each other's PendingIntent. It is mutable so that the
                // installer can fill in the session status.
                PendingIntent pendingBroadcastIntent = PendingIntent.getBroadcast(context, sessionId, intent, PendingIntent.FLAG_MUTABLE);
                session.commit(pendingBroadcastIntent.getIntentSender());

                installed = true;
            } catch (Exception ex) {
                FileLogger.warnWithThrowable(TAG, ex,"Could not install APK silently");
            } finally {
                // Runs on success and on failure, so a copy that fails partway still releases the
                // stream and the session.
                DeviceUtils.closeQuietly(in);
                DeviceUtils.closeQuietly(out);
                DeviceUtils.closeQuietly(session);
            }
        }
        return installed;
    }

    private void openPlayStore(String packageName, String installReferrer) {
        FileLogger.debug(TAG, "openPlayStore(), aPackageName=" + packageName + ", aInstallReferrer=" + installReferrer);
        String url = "market://details?id=" + packageName;
        if(!TextUtils.isEmpty(installReferrer)) {
            url += "&referrer=" + installReferrer;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Context
            // that need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch(ActivityNotFoundException e) {
            // When no app handles market URIs, the deployment fails with error code 2.
            updateDeploymentStatus(ActionState.FAILED, DeploymentType.DEPLOYMENT, packageName, 2, context.getString(R.string.app_deployment_error_no_play_store));
        }
    }

    /**
     * True only for APK or CLIENT_UPDATE deployments while the device runs as PROFILE_OWNER or
     * WORK_PROFILE_ON_COD. Every other method and mode gives false. An exception while reading the
     * mode is logged and also gives false.
     */
    private boolean shouldFailApkInstallation(InstallSource installationType) {
        FileLogger.debug(TAG, "shouldFailAPKInstallation()");
        boolean shouldFail = false;
        try {
            if (installationType == InstallSource.APK ||
                    installationType == InstallSource.CLIENT_UPDATE
                    ) {
                ManagementMode workSetup = DeviceUtils.getManagementType(context);
                if (ManagementMode.PROFILE_OWNER.equals(workSetup) ||
                        ManagementMode.WORK_PROFILE_ON_COD.equals(workSetup)) {
                    FileLogger.debug(TAG, "In Work Profile, fail APK installation");
                    shouldFail = true;
                }
            }
        } catch (Exception ex) {
            FileLogger.warnWithThrowable(TAG, ex, "Unable to check APK installation status");
        }
        return shouldFail;
    }

    /**
     * Needs DELETE_PACKAGES or device-owner mode. If the UNINSTALL_APPS restriction is DENY, it is
     * set to ALLOW for the request and set back to DENY straight after the request is handed to
     * PackageInstaller. The uninstall result arrives later through the UNINSTALL_APP_SILENTLY
     * broadcast. True means only that the request was made.
     */
    private boolean uninstallApkSilently(String packageName) {
        boolean uninstalled = false;
        boolean permissionsOk = DeviceUtils.hasPermission(context, Manifest.permission.DELETE_PACKAGES) || ManagementMode.DEVICE_OWNER.equals(DeviceUtils.getManagementType(context));
        FileLogger.debug(TAG, "uninstallSilently, aPackageName=" + packageName + ", permissionsOk=" + permissionsOk);
        if (permissionsOk) {
            FileLogger.debug(TAG, "API level is high enough and we have the required permissions, uninstalling application silently");
            try {
                PolicyManager policy = ServiceLocator.getPolicyManager();
                UserRestriction restriction = UserRestriction.UNINSTALL_APPS;
                SettingValue value = policy.getRestriction(restriction);
                boolean modifyRestriction = value == SettingValue.DENY;
                if (modifyRestriction) {
                    policy.applyRestriction(restriction, SettingValue.ALLOW);
                }

                Intent intent = new Intent("com.welririo.client.UNINSTALL_APP_SILENTLY").setPackage(context.getPackageName());
                // A random request code keeps each uninstall broadcast distinct. It is mutable so
                // that the installer can fill in the status.
                PendingIntent pendingBroadcastIntent = PendingIntent.getBroadcast(context, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_MUTABLE);
                PackageManager packageManager = context.getPackageManager();
                PackageInstaller packageInstaller = packageManager.getPackageInstaller();
                packageInstaller.uninstall(packageName, pendingBroadcastIntent.getIntentSender());

                // The restriction is restored only when this method changed it, so an ALLOW set
                // elsewhere stays as it was.
                if (modifyRestriction) {
                    policy.applyRestriction(restriction, SettingValue.DENY);
                }

                uninstalled = true;
            } catch (Exception ex) {
                FileLogger.warnWithThrowable(TAG, ex, "Could not uninstall application silently");
            }
        }
        return uninstalled;
    }

    /**
     * Replaces the stored version-code list of the package's DEPLOYMENT record. If there is no
     * record, the method only closes the database.
     */
    private void updateDeploymentVersionCode(String packageName, List versionCode) {
        ShortcutStore database = DatabaseFactory.createBundleDatabase(context);
        InstallRecord deployment = database.loadByPackageNameAndType(packageName, DeploymentType.DEPLOYMENT);
        if (deployment != null) {
            FileLogger.debug(TAG, "updateDeploymentVersionCode(), updating version code for deployment, package: " + packageName + " (version " + DeviceUtils.listToString(deployment.getVersionCodes()) + ") to version " + DeviceUtils.listToString(versionCode));
            deployment.setVersionCodes(versionCode);
            database.saveEntry(deployment);
        }
        database.close();
    }

    @Override
    public boolean processIncompleteDeployments() {
        FileLogger.debug(TAG, "processIncompleteDeployments()");
        boolean isReady = false;
        // 尋找未完成的安裝，檢查套件是否已安裝、下載ID是否有問題，及下載時間是否已超過24小時
        ShortcutStore database = DatabaseFactory.createBundleDatabase(context);
        List<InstallRecord> deployments = database.loadIncomplete();
        for (InstallRecord deployment : deployments) {
            FileLogger.debug(TAG, "processIncompleteDeployments(), checking incomplete deployment of package " + deployment.getPackageName() + " with versions " + DeviceUtils.listToString(deployment.getVersionCodes()));
            boolean deploymentFailed = false;
            // The stored time is read before any update, so the timeout test uses when the record
            // was last changed, not now.
            long timestamp = deployment.getTimestamp().getTimeInMillis();
            if (packageChecker.isPackageInstalled(deployment.getPackageName(), deployment.getVersionCodes())) {
                FileLogger.debug(TAG, "processIncompleteDeployments(), package " + deployment.getPackageName() + " has been deployed, updating status");
                deployment.setStatus(ActionState.COMPLETED);
                deployment.setTimestamp(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
                deployment.setCurrentStatusReported(false);
                database.saveEntry(deployment);
                // The flag is set on completion too, so it counts every status change made in this
                // branch.
                deploymentFailed = true;
            } else if (timestamp + (24 * 60 * 60 * 1000) < new Date().getTime() && deployment.getInstallationMethod() != InstallSource.AFWSTORE) {
                FileLogger.debug(TAG, "processIncompleteDeployments(), install has timed out for package " + deployment.getPackageName() + ", updating status");
                deployment.setStatus(ActionState.FAILED);
                deployment.setErrorCode(3);
                deployment.setErrorDescription(context.getString(R.string.app_deployment_error_timeout));
                deployment.setTimestamp(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
                deployment.setCurrentStatusReported(false);
                database.saveEntry(deployment);
                deploymentFailed = true;
            } else {
                Long downloadId = deployment.getDownloadId();
                if (downloadId != null) {
                    DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor cursor = downloadManager.query(query);
                    // An id DownloadManager no longer knows returns no row, so the record is left
                    // unchanged.
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
                        int status = cursor.getInt(columnIndex);
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            FileLogger.debug(TAG, "processIncompleteDeployments(), download for deployment " + deployment.getPackageName() + " was successful, initiating installation.");
                            // installDownloadedApkPackage writes its own status updates with its
                            // own database connection, so isReady is not raised for this branch.
                            installDownloadedApkPackage(downloadId);
                        } else if (status == DownloadManager.STATUS_FAILED) {
                            int columnReasonIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON);
                            int reason = cursor.getInt(columnReasonIndex);
                            FileLogger.debug(TAG, "processIncompleteDeployments(), download for deployment " + deployment.getPackageName() + " failed, reason: " + reason + ", updating status");
                            deployment.setStatus(ActionState.FAILED);
                            deployment.setErrorCode(4);
                            deployment.setErrorDescription(context.getString(R.string.app_deployment_error_download_error, status, reason));
                            deployment.setTimestamp(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
                            deployment.setCurrentStatusReported(false);
                            database.saveEntry(deployment);
                            isReady = true;
                        }
                    }
                    cursor.close();
                }
            }
            isReady = isReady || deploymentFailed;
        }
        database.close();
        // wakeUpForQuery is called only once, after the loop and after the database is closed,
        // however many records changed.
        if (isReady) {
            DeviceUtils.wakeUpForQuery();
        }
        FileLogger.debug(TAG, "processIncompleteDeployments(), statusChanged=" + isReady);
        return isReady;
    }

    @Override
    public void uninstallApplication(String packageName) {
        FileLogger.debug(TAG, "uninstallApplication(), aPackageName=" + packageName);
        Uri packageUri = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        // FLAG_ACTIVITY_NEW_TASK is required because the context need not be an Activity.
        uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(uninstallIntent);
    }

    @Override
    public boolean completeClientUpdate() {
        FileLogger.debug(TAG, "completeClientUpdate()");
        boolean statusChanged = false;
        ShortcutStore database = DatabaseFactory.createBundleDatabase(context);
        InstallRecord deployment = database.loadByPackageNameAndType("com.dcmglobal.client.testing", DeploymentType.DEPLOYMENT);
        if (deployment != null && deployment.getStatus() == ActionState.DIALOG_ACCEPTED) {
            deployment.setStatus(ActionState.COMPLETED);
            deployment.setTimestamp(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
            deployment.setCurrentStatusReported(false);
            database.saveEntry(deployment);
            statusChanged = true;
        }
        database.close();
        DeviceUtils.wakeUpForQuery();
        FileLogger.debug(TAG, "completeClientUpdate(), completed=" + statusChanged);
        return statusChanged;
    }

    @Override
    public void suggestApplicationInstallation(String packageName, String applicationName, String multilingualCaption, long deploymentId, InstallSource installationMethod, String packageUrl, boolean showShortcut, String installReferrer, String checksum, List versionCode, boolean allowedOverMetered) {
        FileLogger.debug(TAG, "suggestApplicationInstallation(), aPackageName=" + packageName + ", aApplicationName=" + applicationName +
                ", aInstallationMethod=" + installationMethod + ", aPackageUrl=" + packageUrl +
                ", aInstallReferrer=" + installReferrer + ", aChecksum=" + checksum + ", aVersionCodes= " +
                DeviceUtils.listToString(versionCode) + ", aAllowedOverMetered=" + allowedOverMetered);
        // Only store-based methods can count as already installed. An APK or client update always
        // goes through the download, so installDownloadedApkPackage can compare versions.
        boolean installed = (installationMethod == InstallSource.PLAYSTORE || installationMethod == InstallSource.AFWSTORE) && packageChecker.isPackageInstalled(packageName, versionCode);
        // For AFWSTORE, a system package also counts as installed, even when the version check
        // above fails.
        installed = installed || (installationMethod == InstallSource.AFWSTORE && packageChecker.isSystemPackage(packageName));
        boolean shouldFail = shouldFailApkInstallation(installationMethod);
        // A Play Store deployment that is not installed is refused on any device whose management
        // type is not NORMAL.
        boolean shouldBlock = installationMethod == InstallSource.PLAYSTORE && !installed && DeviceUtils.getManagementType(context) != ManagementMode.NORMAL;
        InstallRecord deployment = new InstallRecord();
        deployment.setPackageName(packageName);
        deployment.setInstallReferrer(installReferrer);
        deployment.setChecksum(checksum);
        deployment.setDeploymentId(deploymentId);
        deployment.setTimestamp(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
        // The ternary picks COMPLETED over FAILED, and FAILED over NOTIFICATION_SHOWN, so an
        // installed package is never marked failed here.
        deployment.setStatus(installed ? ActionState.COMPLETED : (shouldFail || shouldBlock) ? ActionState.FAILED : ActionState.NOTIFICATION_SHOWN);
        deployment.setCurrentStatusReported(false);
        deployment.setDeploymentType(DeploymentType.DEPLOYMENT);
        deployment.setInstallationMethod(installationMethod);
        deployment.setPackageUrl(packageUrl);
        deployment.setHasShortcut(showShortcut);
        deployment.setVersionCodes(versionCode);
        deployment.setAllowedOverMetered(allowedOverMetered);
        if (shouldFail) {
            deployment.setErrorCode(5);
            deployment.setErrorDescription(context.getString(R.string.app_deployment_error_apk_not_supported_in_work_profile_or_no_unknown_sources));
        } else if (shouldBlock) {
            deployment.setErrorCode(10);
            deployment.setErrorDescription(context.getString(R.string.app_deployment_error_play_store_not_supported_while_not_in_device_admin_mode));
        } else {
            // Sets the error code to null so a successful record carries no error.
            deployment.setErrorCode(null);
        }
        // The record must be saved before updateDeploymentStatus runs below, because updateDeploymentStatus loads it
        // by package name and type and does nothing when no record exists.
        ShortcutStore database = DatabaseFactory.createBundleDatabase(context);
        database.saveEntry(deployment);
        database.close();
        // If application is not already installed and is not meant to fail immediately, check whether we can attempt to install it silently or if we have to show a confirmation dialog
        if (!installed && !shouldFail && !shouldBlock && installationMethod != InstallSource.AFWSTORE) {
            boolean installSilently = false;
            // Only APK and CLIENT_UPDATE can go silent. PLAYSTORE always reaches the notification
            // branch.
            if (installationMethod == InstallSource.APK || installationMethod == InstallSource.CLIENT_UPDATE) {
                try {
                    installSilently = DeviceUtils.hasPermission(context, Manifest.permission.INSTALL_PACKAGES) || ManagementMode.DEVICE_OWNER.equals(DeviceUtils.getManagementType(context)) || KnoxActivator.isEnabled();
                } catch (ProvisioningException e) {
                    FileLogger.debug(TAG, "SAFE not supported, aPackageName=" + packageName);
                }

            }
            // DIALOG_ACCEPTED makes updateDeploymentStatus start the download right away, so no user dialog
            // is involved. A missing install capability shows up later as a failure.
            if (installSilently) {
                // Maybe it is possible to install the package silently, proceed with the deployment (will fail if installation is impossible)
                updateDeploymentStatus(ActionState.DIALOG_ACCEPTED, DeploymentType.DEPLOYMENT, packageName, 0, null);
            } else if (installationMethod == InstallSource.APK) {
                // A plain APK has no notification fallback and fails with code 5. A CLIENT_UPDATE
                // or PLAYSTORE deployment reaches the notification instead.
                updateDeploymentStatus(ActionState.FAILED, DeploymentType.DEPLOYMENT, packageName, 5, context.getString(R.string.app_deployment_error_silent_not_supported));
            } else {
                dialogHelper.showApplicationInstallNotification(applicationName, multilingualCaption, packageName, installationMethod);
            }
        } else {
            DeviceUtils.wakeUpForQuery();
        }
    }

    @Override
    public void suggestApplicationUninstallation(String packageName, String applicationName, long deploymentId) {
        FileLogger.debug(TAG, "suggestApplicationUninstallation(), aPackageName=" + packageName + ", aApplicationName=" + applicationName);
        boolean installed = packageChecker.isPackageInstalled(packageName, null);

        InstallRecord deployment = new InstallRecord();
        deployment.setPackageName(packageName);
        deployment.setDeploymentId(deploymentId);
        deployment.setTimestamp(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
        // An app that is not installed is saved as COMPLETED, since there is nothing to remove.
        deployment.setStatus(installed ? ActionState.NOTIFICATION_SHOWN : ActionState.COMPLETED);
        deployment.setCurrentStatusReported(false);
        deployment.setDeploymentType(DeploymentType.UNDEPLOYMENT);
        deployment.setInstallationMethod(InstallSource.UNKNOWN);
        deployment.setPackageUrl(null);
        deployment.setErrorCode(null);
        deployment.setVersionCodes(null);
        ShortcutStore database = DatabaseFactory.createBundleDatabase(context);
        database.saveEntry(deployment);
        database.close();

        if (installed) {
            try {
                // True only means the uninstall was requested. The record stays NOTIFICATION_SHOWN
                // here.
                if (uninstallApkSilently(packageName)) {
                    FileLogger.debug(TAG, "Silent application removal requested, aPackageName=" + packageName);
                } else {
                    if (KnoxActivator.isEnabled()) {
                        FileLogger.debug(TAG, "SAFE enabled, uninstalling package silently, aPackageName=" + packageName);
                        if (!KnoxActivator.getAppPolicyManager().uninstallApplication(packageName)) {
                            // A refused KnoxActivator uninstall fails the record with error code 0
                            // and the unknown-error message.
                            updateDeploymentStatus(ActionState.FAILED, DeploymentType.UNDEPLOYMENT, packageName, 0, context.getString(R.string.deployment_error_unknown));
                        }
                    } else {
                        dialogHelper.showApplicationUninstallNotification(applicationName, packageName);
                    }
                }
            } catch (ProvisioningException | ServiceException e) {
                // Either KnoxActivator exception falls back to asking the user through the
                // notification.
                dialogHelper.showApplicationUninstallNotification(applicationName, packageName);
            }
        } else {
            // The application is not installed, consider it a success
            DeviceUtils.wakeUpForQuery();
        }
    }

    @Override
    public void installDownloadedApkPackage(long downloadManagerId) {
        FileLogger.debug(TAG, "installDownloadedAPKPackage(), aDownloadId=" + downloadManagerId);
        ShortcutStore database = DatabaseFactory.createBundleDatabase(context);
        InstallRecord deployment = database.loadByDownloadId(downloadManagerId);
        // Closed at once because every later step, including updateDeploymentStatus, opens its own
        // database connection.
        database.close();
        if (deployment != null) {
            Uri uri = getDownloadedApkUri(downloadManagerId, deployment.getPackageName());
            // A null URI means getDownloadedApkUri already recorded the failure or found no row,
            // so nothing more happens.
            if (uri != null && !TextUtils.isEmpty(uri.toString())) {
                StorageHelper storageHelper = ServiceLocator.getStorageHelper();
                final String packageName = deployment.getPackageName();
                String checksum = null;
                try {
                    if (deployment.getInstallationMethod() == InstallSource.CLIENT_UPDATE) {
                        // Client updates are matched on the URL-safe Base64 SHA-1 of the content
                        // instead of the hex checksum.
                        checksum = storageHelper.getBase64Checksum(context, uri, 11);
                    } else {
                        checksum = storageHelper.calculateChecksum(context, uri);
                    }
                } catch (DeploymentException e) {
                    FileLogger.warn(TAG, "Could not get checksum of downloaded file");
                }
                // A record with no checksum skips the check. If the checksum could not be
                // computed, checksum is null and equalsIgnoreCase returns false, so any expected
                // value counts as a mismatch.
                if (deployment.getChecksum() == null || deployment.getChecksum().equalsIgnoreCase(checksum)) {
                    // A value of -1 is treated below as not installed, which skips the signature
                    // check.
                    int currentVersionCode = packageChecker.getInstalledVersionCode(deployment.getPackageName());
                    File tmpFile = null;
                    String tmpFilePath = null;
                    // Stays -1, and tmpPackageName stays null, when the copy or the archive parse
                    // fails. That case ends in the code-5 branch below.
                    int versionCode = -1;
                    String tmpPackageName = null;
                    try {
                        // createTempFile gives each download its own file name in the external
                        // cache directory, so two downloads do not overwrite each other.
                        tmpFile = File.createTempFile("download", ".apk", context.getExternalCacheDir());
                        tmpFilePath = tmpFile.getAbsolutePath();
                        storageHelper.copyFile(context, uri, tmpFilePath, tmpFile.getName(), true);
                        versionCode = packageChecker.getArchiveVersionCode(tmpFilePath);
                        tmpPackageName = packageChecker.getArchivePackageName(tmpFilePath);
                    } catch (DeploymentException | IOException ex) {
                        FileLogger.errorThrowable(TAG, ex);
                    }
                    if (!TextUtils.isEmpty(tmpPackageName)) {
                        if (tmpPackageName.equalsIgnoreCase(packageName)) {
                            // Only a strictly newer version is installed. An equal version is
                            // treated as already deployed.
                            if (versionCode > currentVersionCode) {
                                // The signature check is skipped only when nothing is installed,
                                // because then there are no signatures to compare.
                                if (currentVersionCode == -1 || verifyPackageSignatures(packageName, tmpFilePath != null ? tmpFilePath : null)) {
                                    // The expected version code is stored before installing, so
                                    // processIncompleteDeployments can later recognise the installed package by that
                                    // exact version.
                                    updateDeploymentVersionCode(packageName, Collections.singletonList(versionCode));
                                    installApkPackage(uri, tmpFilePath, packageName);
                                } else {
                                    updateDeploymentStatus(ActionState.FAILED, DeploymentType.DEPLOYMENT, packageName, 9, context.getString(R.string.app_deployment_error_invalid_signature));
                                }
                            } else if (versionCode == currentVersionCode) {
                                updateDeploymentStatus(ActionState.COMPLETED, DeploymentType.DEPLOYMENT, packageName, 0, null);
                            } else {
                                FileLogger.warn(TAG, "Deployment failed because a newer version is already installed, versionCode=" + currentVersionCode + ", downloadedVersionCode=" + versionCode);
                                updateDeploymentStatus(ActionState.FAILED, DeploymentType.DEPLOYMENT, packageName, 7, context.getString(R.string.app_deployment_error_version_conflict, versionCode, currentVersionCode));
                            }
                        } else {
                            FileLogger.warn(TAG, "Deployment failed due to package mismatch, got " + tmpPackageName + ", expected " + packageName);
                            updateDeploymentStatus(ActionState.FAILED, DeploymentType.DEPLOYMENT, packageName, 6, context.getString(R.string.app_deployment_error_package_mismatch, tmpPackageName, packageName));
                        }
                    } else {
                        // tmpPackageName may be null and versionCode -1 in this message, since
                        // this branch covers a copy or parse that failed.
                        String message = context.getString(R.string.app_deployment_error_package_name_version, tmpPackageName, versionCode);
                        FileLogger.warn(TAG, "installDownloadedAPKPackage(), " + message);
                        updateDeploymentStatus(ActionState.FAILED, DeploymentType.DEPLOYMENT, packageName, 5, message);
                    }
                    // Deletes the temporary copy on every outcome once a path was created. The
                    // install has already been handed over at this point.
                    if (!TextUtils.isEmpty(tmpFilePath)) {
                        try {
                            boolean deleted = storageHelper.delete(tmpFilePath);
                            if (!deleted) {
                                FileLogger.warn(TAG, "installDownloadedAPKPackage(), unable to delete temporary file" + uri);
                            }
                        } catch (DeploymentException e) {
                            FileLogger.warnThrowable(TAG, e);
                        }
                    }
                } else {
                    FileLogger.warn(TAG, "Deployment failed because checksums do not match (was '" + checksum + "', should have been '" + deployment.getChecksum() + "')");
                    updateDeploymentStatus(ActionState.FAILED, DeploymentType.DEPLOYMENT, packageName, 8, context.getString(R.string.app_deployment_error_invalid_checksum, deployment.getChecksum(), checksum));
                }
            }
        }
    }

    @Override
    public void updateRuntimePermissions(List applications) {
        ContainerStore database = DatabaseFactory.createAppPermissionDatabase(context);
        Iterator appIter = applications.iterator();
        while (appIter.hasNext()) {
            ApplicationConfig.ApplicationEntry app = (ApplicationConfig.ApplicationEntry) appIter.next();
            String packageName = app.getPackageName();
            // 將應用建置的所有權限載入
            List<PermissionRecord> currentPermissions = database.loadByGuid(packageName);
            List<ApplicationConfig.RuntimePermission> newPermissions = app.getRuntimePermissions();
            Iterator permissionIter = currentPermissions.iterator();
            while (permissionIter.hasNext()) {
                PermissionRecord currentPermission = (PermissionRecord) permissionIter.next();
                Iterator newPermissionIter = newPermissions.iterator();
                boolean found = false;
                while (newPermissionIter.hasNext()) {
                    ApplicationConfig.RuntimePermission newPermission = (ApplicationConfig.RuntimePermission) newPermissionIter.next();
                    String newName = newPermission.getName();
                    PermissionGrant newValue = newPermission.getValue();
                    if(currentPermission.getPermissionName().equals(newName)) {
                        FileLogger.verbose(TAG, "found");
                        currentPermission.setPermissionValue(newValue);
                        // Removing while iterating is only safe because the loop breaks at once
                        // and never calls this iterator again.
                        newPermissions.remove(newPermission);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // A stored permission that is no longer configured is kept with value DEFAULT
                    // rather than deleted, so applying it below resets its state.
                    currentPermission.setPermissionValue(PermissionGrant.DEFAULT);
                }
                database.saveItem(currentPermission);
            }
            // Entries left in the list matched no stored record, so each one becomes a new record.
            for(ApplicationConfig.RuntimePermission newPermission : newPermissions) {
                PermissionRecord permission = new PermissionRecord();
                permission.setPackageName(packageName);
                permission.setPermissionName(newPermission.getName());
                permission.setPermissionValue(newPermission.getValue());
                database.saveItem(permission);
            }
            // Passes the open database so the helper reuses it and does not close it before the
            // next application is processed.
            applySavedRuntimePermissions(packageName, database);
        }
        database.close();
    }

    //Update Install Status Data
    @Override
    public void updateDeploymentStatus(ActionState status, DeploymentType deploymentType, String packageName, int errorCode, String errorDescription) {
        FileLogger.debug(TAG, "updateDeploymentStatus(), aPackageName=" + packageName + ", aStatus=" + status + ", aErrorDescription=" + errorDescription);
        ShortcutStore database = DatabaseFactory.createBundleDatabase(context);
        InstallRecord deployment = database.loadByPackageNameAndType(packageName, deploymentType);
        // Update the stored deployment when not managed, or when it is an APK, a client update or an undeployment of unknown method
        if (deployment != null && (DeviceUtils.getManagementType(context) == ManagementMode.NORMAL || deployment.getInstallationMethod() == InstallSource.APK || deployment.getInstallationMethod() == InstallSource.CLIENT_UPDATE || (deployment.getDeploymentType() == DeploymentType.UNDEPLOYMENT && deployment.getInstallationMethod() == InstallSource.UNKNOWN))) {
            deployment.setStatus(status);
            deployment.setTimestamp(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
            deployment.setCurrentStatusReported(false);
            deployment.setErrorCode(errorCode);
            deployment.setErrorDescription(errorDescription);
            deployment.setDeploymentType(deploymentType);
            // Saved before the side effects below run. downloadApkPackage and openPlayStore may
            // call this method again, and that call loads the record through a new database
            // connection.
            database.saveEntry(deployment);
            FileLogger.debug(TAG, "Successfully updated deployment status of package " + packageName + " to " + status + " (type " + deploymentType + ")");
            if (status == ActionState.DIALOG_SHOWN) {
                // The timeout job is scheduled only after the first save. Its UUID needs a second
                // save so that a later DIALOG_ACCEPTED, FAILED or COMPLETED can cancel it.
                UUID timerUuid = AppInstallTimeoutJob.scheduleTimeout(packageName, deploymentType);
                deployment.setInstallTimerUuid(timerUuid);
                database.saveEntry(deployment);
            }
            if (status == ActionState.DIALOG_ACCEPTED) {
                UUID timerUuid = deployment.getInstallTimerUuid();
                if (timerUuid != null) {
                    // Accepting cancels the pending timeout, so the timeout job does not fire
                    // while the install is running.
                    PreferenceChangeListener.cancelJobById(timerUuid);
                }
                if (deploymentType == DeploymentType.DEPLOYMENT) {
                    InstallSource method = deployment.getInstallationMethod();
                    if (method == InstallSource.PLAYSTORE) {
                        openPlayStore(packageName, deployment.getInstallReferrer());
                    } else if (method == InstallSource.APK || method == InstallSource.CLIENT_UPDATE) {
                        // The deployment id is passed on only for logging in downloadApkPackage.
                        downloadApkPackage(packageName, deployment.getPackageUrl(), deployment.getDeploymentId(), deployment.isAllowedOverMetered());
                    }
                } else {
                    uninstallApplication(packageName);
                }
            }
            if (status == ActionState.FAILED || status == ActionState.COMPLETED) {
                UUID timerUuid = deployment.getInstallTimerUuid();
                if (timerUuid != null) {
                    PreferenceChangeListener.cancelJobById(timerUuid);
                }
                // Both final states cancel the timer, call wakeUpForQuery and, for deployments,
                // remove the download.
                DeviceUtils.wakeUpForQuery();
                if (deploymentType == DeploymentType.DEPLOYMENT) {
                    try {
                        Long downloadId = deployment.getDownloadId();
                        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
                        // Only a positive id is removed. A record that never started a download
                        // has a null id and is skipped.
                        if (downloadId != null && downloadId > 0) {
                            int removed = downloadManager.remove(downloadId);
                            FileLogger.debug(TAG, "Removed " + removed + " finished downloads");
                        }
                    } catch (Exception e) {
                        FileLogger.warnWithThrowable(TAG, e, "Unable to remove download from download manager");
                    }
                }
                // For the client's own hard-coded package, only a DEPLOYMENT changes shortcuts.
                // For any other package, a completed deployment creates a shortcut and a completed
                // undeployment removes it, when the record has a shortcut.
                if (status == ActionState.COMPLETED &&
                        (!"com.dcmglobal.client.testing".equalsIgnoreCase(packageName) || deploymentType == DeploymentType.DEPLOYMENT) && deployment.isHasShortcut()) {
                    if (deploymentType == DeploymentType.DEPLOYMENT) {
                        ServiceLocator.getShortcutManager().createApplicationShortcut(packageName);
                    } else {
                        ServiceLocator.getShortcutManager().removeApplicationShortcut(packageName);
                    }
                }
            }
        } else if (!ManagementMode.NORMAL.equals(DeviceUtils.getManagementType(context)) && DeviceUtils.hasWorkAccount(context) && (DeploymentType.UNDEPLOYMENT.equals(deploymentType) || packageChecker.isPackageInstalled(packageName, null))) {
            deployment = new InstallRecord();
            deployment.setPackageName(packageName);
            deployment.setInstallationMethod(InstallSource.AFWSTORE);
            deployment.setStatus(status);
            deployment.setTimestamp(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
            deployment.setCurrentStatusReported(false);
            deployment.setErrorCode(errorCode);
            deployment.setErrorDescription(errorDescription);
            deployment.setDeploymentType(deploymentType);
            deployment.setHasShortcut(false);
            database.saveEntry(deployment);
            if (DeploymentType.DEPLOYMENT.equals(deploymentType)) {
                // Passing null makes applySavedRuntimePermissions open and close its own
                // permission database.
                applySavedRuntimePermissions(packageName, null);
            }
            FileLogger.debug(TAG, "Successfully updated deployment status of package " + packageName + " to " + status + " (type " + deploymentType + ")");
            DeviceUtils.wakeUpForQuery();
        } else {
            // Nothing is stored in this case, so the caller's status change is dropped, and the
            // log line is the only trace.
            FileLogger.debug(TAG, "Failed to update deployment status of package " + packageName + " to " + status);
        }
        database.close();
    }

}
