/*
 * Drives DPC provisioning as a chain of steps. Each step, either directly or from an asynchronous
 * callback, calls the next one or reports an error and stops. provision checks preconditions,
 * prepares Chrome, support apps and policy exemptions, then hands off to ensurePlayStoreVersion.
 * From there the chain installs the Play Store, verifies and updates Play Services, removes
 * enroller accounts and enables the account authenticator before onSuccess. The callback and
 * config set by provision are read by every later step, so provision must run first. Reported
 * progress climbs through fixed fractions from 0.05 toward 1.
 */
package com.google.android.apps.work.dpcsupport;

import android.Manifest;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.google.android.apps.work.dpcsupport.SetupCallback.SetupError;
import com.google.android.apps.work.dpcsupport.SetupCallback.SetupProgress;

import com.google.android.apps.work.dpcsupport.policy.PolicyExemptionsSetter;

import java.io.InputStream;
import java.util.Collections;

/**
 * Handles provisioning setup for a DPC.
 */
class DpcProvisioningFlow {

  /**
   * Permission names that ManifestChecker.hasPermissions must accept before provisioning goes on.
   * A refusal reports FAILED_PRECONDITION.
   */
  private static final String[] requiredPermissions = {
    "android.permission.DOWNLOAD_WITHOUT_NOTIFICATION",
    "android.permission.GET_ACCOUNTS",
    "android.permission.MANAGE_ACCOUNTS",
    "android.permission.WRITE_SYNC_SETTINGS",
    "com.google.android.providers.gsf.permission.READ_GSERVICES"
  };

  private final Context context;
  private final ComponentName adminComponent;
  private final Handler handler;
  private final DevicePolicyManager devicePolicyManager;
  private final DevicePolicyHelper deviceStateChecker;
  private final PlayStoreInstallerManager playStoreInstallerManager;

  /**
   * Answers every installed, version and can-update question that the chain branches on.
   */
  private PlayEnvironmentChecker playServicesChecker;
  private final WorkAccountManager preferences;
  private final SupportAppSetup supportAppSetup;
  private final PolicyExemptionsSetter policyExemptionsSetter;
  /**
   * Both are null until provision sets them. All report methods and all later steps read them.
   */
  private SetupCallback callback;
  private PlayStoreRequirements config;
  private final int userId;

  /**
   * Builds the real account, support-app and exemption collaborators, with exemptions bound to the
   * same admin component.
   */
  DpcProvisioningFlow(
      Context context, ComponentName componentName, Handler handler, int userId) {
    this(
        context,
        componentName,
        handler,
        new WorkAccountManager(context),
        new SupportAppSetup(context),
        new PolicyExemptionsSetter(context, componentName),
        userId);
  }

  /**
   * Takes three collaborators from the caller. The DevicePolicyHelper, PlayEnvironmentChecker and
   * PlayStoreInstallerManager are always created here.
   */
  DpcProvisioningFlow(
      Context context,
      ComponentName adminComponent,
      Handler handler,
      WorkAccountManager preferences,
      SupportAppSetup supportAppSetup,
      PolicyExemptionsSetter policyExemptionsSetter,
      int userId) {
    this.context = context;
    this.adminComponent = adminComponent;
    this.handler = handler;

    this.devicePolicyManager =
        (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    this.deviceStateChecker = new DevicePolicyHelper(context);
    this.playServicesChecker = new PlayEnvironmentChecker(context);
    this.preferences = preferences;
    this.supportAppSetup = supportAppSetup;
    this.policyExemptionsSetter = policyExemptionsSetter;
    this.userId = userId;
    this.playStoreInstallerManager =
        new PlayStoreInstallerManager(this.adminComponent, this.context, this.handler);
  }

  void provision(SetupCallback callback, PlayStoreRequirements config) {
    this.callback = callback;
    this.config = config;

    // Each precondition check reports one error and returns, so the chain never starts after a
    // failed check.
    if (!playServicesChecker.isPlayStoreInstalled()) {
      reportFailure(SetupError.PLAY_STORE_NOT_FOUND);
      return;
    }

    if (!playServicesChecker.isPlayServicesInstalled()) {
      reportFailure(SetupError.PLAY_SERVICES_NOT_FOUND);
      return;
    }

    int sdk = android.os.Build.VERSION.SDK_INT;
    // Provisioning state comes from Settings.Global. For example, an API 28 phone with
    // DEVICE_PROVISIONED at 0 fails here, while the same state on API 29, or any device with the
    // ARC feature, continues.
    if (sdk < 29 && !isArcDevice() && !isDeviceProvisioned()) {
      // Before Q, provisioning must wait until SetupWizard has finished.
      Log.e(
          "dpcsupport",
          "SetupWizard is still running. Please wait for onProfileProvisioningComplete before"
              + " calling");
      reportFailureWithCause(
          SetupError.FAILED_PRECONDITION,
          new IllegalStateException("SetupWizard is still running."));
      return;
    }

    // ensure proper permissions for provisioning
    if (!new ManifestChecker(context, adminComponent, deviceStateChecker)
        .hasPermissions(requiredPermissions)) {
      Log.e("dpcsupport", "Must have expected permissions in manifest for provisioning.");
      reportFailureWithCause(
          SetupError.FAILED_PRECONDITION,
          new IllegalStateException(
              "Must have expected permissions in manifest for provisioning."));
      return;
    }

    // Require a minimum Play Services client library version.
    if (com.google.android.gms.common.GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE < 11200000) {
      Log.e("dpcsupport", "Must have gmscore sdk version at least 11200000");
      reportFailureWithCause(
          SetupError.FAILED_PRECONDITION,
          new IllegalStateException("Must have gmscore sdk version at least 11200000"));
      return;
    }

    // On O managed devices, enable Chrome if it is not installed for this user and block its
    // uninstall.
    if (sdk == 26 && deviceStateChecker.isManagedDevice()) {
      try {
        // GET_UNINSTALLED_PACKAGES lets the lookup find Chrome even when it exists on the device
        // but is not installed for this user. A device without Chrome lands in the catch, and
        // provisioning continues.
        ApplicationInfo chromeInfo =
            context
                .getPackageManager()
                .getPackageInfo("com.android.chrome", PackageManager.GET_UNINSTALLED_PACKAGES)
                .applicationInfo;
        // A cleared installed flag means the system package exists but this user lacks it, so
        // enableSystemApp installs it. Uninstall is blocked in both cases.
        if ((chromeInfo.flags & 0x00800000 /* FLAG_INSTALLED */) == 0) {
          Log.i("dpcsupport", "Enabling Chrome");
          devicePolicyManager.enableSystemApp(adminComponent, "com.android.chrome");
        }

        Log.i("dpcsupport", "Prevent uninstall of Chrome");
        devicePolicyManager.setUninstallBlocked(adminComponent, "com.android.chrome", true);
      } catch (PackageManager.NameNotFoundException e) {
        Log.w("dpcsupport", "Chrome not found.", e);
      }
    }
    // Support apps are set up for every device that passed the checks. Exemptions are set, with an
    // empty list, only for managed devices or profile owners.
    supportAppSetup.apply();
    if (deviceStateChecker.isManagedDevice() || deviceStateChecker.isProfileOwner()) {
      policyExemptionsSetter.setExemptions(Collections.emptyList());
    }
    // From here on the chain continues through callbacks. provision returns before the outcome is
    // known.
    ensurePlayStoreVersion();
  }

  /**
   * Verifies whether the play store satisfies the preferred version. If it doesn't, the Play
   * Store is downloaded and installed.
   */
  void ensurePlayStoreVersion() {
    Log.i("dpcsupport", "Ensuring Play Store has required version.");
    // Profile owners may download the Play Store. When canInstallPlayStore accepts the preferred
    // version, the download is skipped at 0.4; otherwise the download starts at 0.05. Other
    // callers never download: they continue only if canUpdate passes, and fail with
    // PLAY_STORE_OUTDATED otherwise.
    if (deviceStateChecker.isProfileOwner()) {
      Log.i("dpcsupport", "Checking preferred version: " + config.preferredPlayStoreVersion);
      if (playServicesChecker.canInstallPlayStore(config.preferredPlayStoreVersion)) {
        reportProgress(0.4f);
        verifyPlayServicesVersion();
      } else {
        reportProgress(0.05f);
        downloadPlayStore();
      }
    } else {
      if (playServicesChecker.canUpdate()) {
        reportProgress(0.4f);
        verifyPlayServicesVersion();
      } else {
        Log.e("dpcsupport", "Play Store needs to be updated, but cannot update.");
        reportFailure(SetupError.PLAY_STORE_OUTDATED);
      }
    }
  }

  /**
   * Enables the work account authenticator if the configuration requires it, then finishes
   * provisioning.
   */
  private void enableAccountAuthenticator() {
    if (!config.accountAuthenticatorRequired) {
      completeProvisioning();
      return;
    }
    Log.i("dpcsupport", "Enabling work account authenticator.");
    // A null status means the authenticator is enabled. Any other value is the error to report.
    SetupError status =
        new AuthenticatorEnabler(context, adminComponent, deviceStateChecker, preferences)
            .ensureEnabled();
    if (status == null) {
      // Only this path reports progress 1. When no authenticator is required, success follows the
      // 0.8 report directly.
      reportProgress(1);
      completeProvisioning();
    } else {
      reportFailure(status);
    }
  }

  /**
   * All reporting goes through the callback stored by provision.
   */
  private void reportProgress(float progress) {
    callback.onDownloadProgress(progress);
  }

  private void reportFailure(SetupError error) {
    callback.onError(error);
  }

  private void reportFailureWithCause(SetupError error, Throwable cause) {
    callback.onErrorWithCause(error, cause);
  }

  private boolean isArcDevice() {
    PackageManager pm = context.getPackageManager();
    // provision uses this feature check only to skip the SetupWizard wait before API 29.
    String arcFeature = "org.chromium.arc.device_management";
    return pm.hasSystemFeature(arcFeature);
  }

  private void completeProvisioning() {
    callback.onSuccess();
  }

  /**
   * Ensures check-in, kills the Play Store, then schedules a Play Services update. Both callbacks
   * fall back to continuing without an update whenever canInstallPlayServices accepts the current
   * install for this user.
   */
  private void updatePlayServices() {
    SetupCallback packageUpdaterCallback =
        new SetupCallback() {
          @Override
          public void onError(SetupCallback.SetupError setupError) {
            // A failed update is not final. If Play Services is still acceptable for this user,
            // the flow continues at 0.7 as it does after a successful update.
            if (playServicesChecker.canInstallPlayServices(userId)) {
              reportProgress(0.7f);
              if (config.playServicesUpdateAllowed && android.os.Build.VERSION.SDK_INT >= 35) {
                updatePlayServicesAndFinish();
              } else {
                removeEnrollerAccounts();
              }
            } else {
              reportFailure(setupError);
            }
          }

          @Override
          public void onDownloadProgress(float progress) {
            // Maps update progress from 0..1 onto 0.45..0.70. For example, 0.4 becomes 0.45 + 0.1
            // = 0.55.
            reportProgress(0.45f + (progress * 0.25f));
          }

          @Override
          public void onSuccess() {
            reportProgress(0.7f);
            // On API 35 and later, with updates allowed, a second check-in runs before accounts
            // are removed. Otherwise removal follows at once.
            if (config.playServicesUpdateAllowed && android.os.Build.VERSION.SDK_INT >= 35) {
              updatePlayServicesAndFinish();
            } else {
              removeEnrollerAccounts();
            }
          }
        };

    new CheckinEnsurer(context, handler)
        .ensureCheckin(
            new SetupCallback() {
              @Override
              public void onError(SetupError setupError) {
                // On check-in failure, continuing with the existing install is tried first. Next,
                // if updates are allowed on API 35 and later, the update is attempted anyway.
                // Otherwise the check-in error is reported.
                if (playServicesChecker.canInstallPlayServices(userId)) {
                  reportProgress(0.7f);
                  removeEnrollerAccounts();
                } else if (config.playServicesUpdateAllowed
                    && android.os.Build.VERSION.SDK_INT >= 35) {
                  killPlayStoreProcess();
                  Log.i("dpcsupport", "Updating Play Services.");
                  new PackageUpdateScheduler(context, handler)
                      .scheduleUpdate(
                          packageUpdaterCallback, "com.google.android.gms", config);
                } else {
                  reportFailure(setupError);
                }
              }

              @Override
              public void onErrorWithCause(SetupError setupError, Throwable throwable) {
                // Failures that carry a cause get the same fallbacks as onError, and the cause is
                // dropped.
                onError(setupError);
              }

              @Override
              public void onSuccess() {
                // The Play Store is stopped before the update is scheduled.
                killPlayStoreProcess();
                Log.i("dpcsupport", "Updating Play Services.");
                new PackageUpdateScheduler(context, handler)
                    .scheduleUpdate(
                        packageUpdaterCallback, "com.google.android.gms", config);
              }
            });
  }

  /**
   * Removes the accounts used for enrolling the device when running as profile or device owner,
   * then continues with the work account authenticator.
   */
  private void removeEnrollerAccounts() {
    // Only profile or device owners remove accounts. A removal failure stops the chain with
    // FAILED_TO_REMOVE_ENROLLER_ACCOUNT.
    if (deviceStateChecker.isProfileOwner() || deviceStateChecker.isDeviceOwner()) {
      Log.i("dpcsupport", "Removing enroller accounts.");
      if (new EnrollerAccountRemover(context).removeAccounts()) {
        reportProgress(0.8f);
        enableAccountAuthenticator();
      } else {
        reportFailure(SetupError.FAILED_TO_REMOVE_ENROLLER_ACCOUNT);
      }
    } else {
      reportProgress(0.8f);
      enableAccountAuthenticator();
    }
  }

  /**
   * Installs the Play Store, either through the installer manager or by downloading the APK and
   * installing it.
   */
  private void downloadPlayStore() {
    Log.i("dpcsupport", "Downloading Play Store.");
    // config.useInstallerManager chooses between the installer manager and downloading the APK
    // here for PlayStoreApkInstaller.
    if (config.useInstallerManager) {
      playStoreInstallerManager.install(
          new InstallProgressListener() {

            @Override
            public void onProgress(SetupProgress setupProgress) {
              callback.onProgress(setupProgress);
            }

            @Override
            public void onStatus(SetupProgress setupProgress) {
              callback.onStatus(setupProgress);
            }

            @Override
            public void onComplete() {
              Log.i("dpcsupport", "Play Store installation complete.");
              reportProgress(0.4f);
              verifyPlayServicesUpdated();
            }

            // An install failure is not fatal. verifyPlayServicesUpdated lets canUpdate decide
            // whether the existing Play Store is enough.
            @Override
            public void onFailure(SetupError setupError) {
              Log.i("dpcsupport", "Play Store install failed. Status code: " + setupError);
              verifyPlayServicesUpdated();
            }

            @Override
            public void onFailureWithCause(SetupError setupError, Throwable throwable) {
              Log.i(
                  "dpcsupport",
                  "Play Store install failed. Status code: "
                      + setupError
                      + " throwable: "
                      + throwable);
              verifyPlayServicesUpdated();
            }

            @Override
            public void onDownloadProgress(float progress) {
              // Maps download progress 0..1 onto 0.05..0.25. For example, halfway gives 0.05 + 0.1
              // = 0.15, and completion then reports 0.25 before install.
              callback.onDownloadProgress(0.05f + (progress * 0.20f));
            }

            @Override
            public void onError(SetupError error) {
              // Errors are forwarded unchanged, and this listener does not continue the chain on
              // its own.
              callback.onError(error);
            }
          },
          config);
    } else {
      PlayStoreDownloader downloader = new PlayStoreDownloader(context, handler);
      downloader.download(
          new PlayStoreDownloader.DownloadListener() {
            @Override
            public void onComplete(InputStream fileStream) {
              Log.i("dpcsupport", "Play Store download complete.");
              reportProgress(0.25f);
              installPlayStore(fileStream);
            }
            @Override
            public void onFailure(SetupError setupError) {
              Log.i("dpcsupport", "Play Store download failed.");
              // A failed download still continues at 0.4 when canUpdate accepts the current Play
              // Store. Otherwise the download error is reported.
              if (playServicesChecker.canUpdate()) {
                reportProgress(0.4f);
                verifyPlayServicesVersion();
              } else {
                reportFailure(setupError);
              }
            }

            @Override
            public void onDownloadProgress(float progress) {
              callback.onDownloadProgress(0.05f + (progress * 0.20f));
            }
          });
    }
  }
  /**
   * Installs the Play Store from the provided file.
   *
   * @param fileStream The filestream for the APK.
   */
  private void installPlayStore(InputStream fileStream) {
    Log.i("dpcsupport", "Installing Play Store.");
    // Mirrors the installer-manager listener. Failures still continue through
    // verifyPlayServicesUpdated, while download progress and onError are ignored.
    new PlayStoreApkInstaller(context, adminComponent, handler)
        .install(
            fileStream,
            new InstallProgressListener() {

              @Override
              public void onProgress(SetupProgress setupProgress) {
                callback.onProgress(setupProgress);
              }

              @Override
              public void onStatus(SetupProgress setupProgress) {
                callback.onStatus(setupProgress);
              }

              @Override
              public void onComplete() {
                Log.i("dpcsupport", "Play Store installation complete.");
                reportProgress(0.4f);
                verifyPlayServicesUpdated();
              }

              @Override
              public void onFailure(SetupError setupError) {
                Log.i("dpcsupport", "Play Store install failed.");
                verifyPlayServicesUpdated();
              }

              @Override
              public void onFailureWithCause(SetupError setupError, Throwable throwable) {
                Log.i("dpcsupport", "Play Store install failed.");
                verifyPlayServicesUpdated();
              }

              @Override
              public void onDownloadProgress(float progress) {}

              @Override
              public void onError(SetupError error) {}
            });
  }

  /**
   * Continues with {@link #verifyPlayServicesVersion} if the environment check allows it, otherwise
   * reports that Play Services is outdated.
   */
  private void verifyPlayServicesUpdated() {
    // After a Play Store install attempt, canUpdate decides whether to go on. A refusal reports
    // PLAY_SERVICES_OUTDATED.
    if (playServicesChecker.canUpdate()) {
      reportProgress(0.4f);
      verifyPlayServicesVersion();
    } else {
      reportFailure(SetupError.PLAY_SERVICES_OUTDATED);
    }
  }

  /**
   * Verifies whether the installed play services satisfy the preferred version. If they don't,
   * play services is updated where possible.
   */
  private void verifyPlayServicesVersion() {
    // When Play Services is not required, version checks are skipped and the flow jumps to 0.7.
    if (!config.playServicesRequired) {
      reportProgress(0.7f);
      removeEnrollerAccounts();
      return;
    }
    Log.i(
        "dpcsupport",
        "Ensuring Play Services has required version. Preferred ver: " + config.preferredVersion);
    // Only fully managed devices compare the version and may update, starting at 0.45. Other
    // devices continue only if canInstallPlayServices passes for this user, and fail otherwise.
    if (deviceStateChecker.isFullyManaged()) {
      if (playServicesChecker.hasPlayServicesVersion(config.preferredVersion, userId)) {
        reportProgress(0.7f);
        removeEnrollerAccounts();
      } else {
        reportProgress(0.45f);
        updatePlayServices();
      }
    } else if (playServicesChecker.canInstallPlayServices(userId)) {
      reportProgress(0.7f);
      removeEnrollerAccounts();
    } else {
      Log.e("dpcsupport", "Play Services needs to be updated, but cannot update.");
      reportFailure(SetupError.PLAY_SERVICES_OUTDATED);
    }
  }

  /**
   * Kills the Play Store process on managed devices, either through killBackgroundProcesses or,
   * without that permission, by briefly hiding the app.
   */
  private void killPlayStoreProcess() {
    // Only managed devices stop the Play Store. On other devices the update is scheduled while it
    // runs.
    if (!deviceStateChecker.isManagedDevice()) {
      return;
    }
    if (context.checkCallingOrSelfPermission(Manifest.permission.KILL_BACKGROUND_PROCESSES)
        == PackageManager.PERMISSION_GRANTED) {
      Log.i("dpcsupport", "Trying to kill Play app using killBackgroundProcesses.");
      ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
          .killBackgroundProcesses("com.android.vending");
    } else {
      Log.i("dpcsupport", "Missing KILL_BACKGROUND_PROCESSES, use setApplicationHidden to kill Play");
      // Hiding and then unhiding, in this order, is the fallback when the permission is missing,
      // and it leaves the Play Store visible afterwards.
      devicePolicyManager.setApplicationHidden(adminComponent, "com.android.vending", true);
      devicePolicyManager.setApplicationHidden(adminComponent, "com.android.vending", false);
    }
  }

  /**
   * Ensures the check-in, then continues with removing the enroller accounts.
  */
  private void updatePlayServicesAndFinish() {
    // A second check-in after the update. Unlike the earlier check-in, any error here ends the
    // chain and keeps its cause.
    new CheckinEnsurer(context, handler)
        .ensureCheckin(
            new SetupCallback() {
              @Override
              public void onError(SetupError setupError) {
                reportFailure(setupError);
              }

              @Override
              public void onErrorWithCause(SetupError setupError, Throwable throwable) {
                reportFailureWithCause(setupError, throwable);
              }

              @Override
              public void onSuccess() {
                // Progress goes to 0.75 here, then to 0.8 inside removeEnrollerAccounts.
                reportProgress(0.75f);
                removeEnrollerAccounts();
              }
            });
  }

  private boolean isDeviceProvisioned() {
      // A missing setting reads as 0, which counts as not provisioned.
      return Settings.Global.getInt(context.getContentResolver(),
              Settings.Global.DEVICE_PROVISIONED, 0) == 1;
  }
}
