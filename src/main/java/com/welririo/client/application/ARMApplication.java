/*
 * Acts as the process-wide application object of a device management agent. It publishes a static
 * instance and context that other threads wait for, and runs normal-mode start-up once, after the
 * user is unlocked. onCreate stores the context and notifies waiters on instanceLock, then calls
 * ensureInitialized itself only when the user is already unlocked; otherwise a later caller such
 * as the boot receiver triggers it. Start-up migrates legacy preferences, schedules the first
 * query, resets sync status, reconciles in-progress deployment and reboot records, and applies
 * kiosk, restriction and permission settings in a fixed order.
 */
package com.welririo.client.application;

import app.data.DeploymentRecord;
import app.data.DeviceSecurityRecord;

import android.Manifest;
import android.app.admin.DeviceAdminService;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.UserManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.dcmglobal.client.testing.R;
import com.welririo.client.engine.ARMDeviceAdminService;
import com.welririo.client.engine.scheduledjobs.InitialQueryJob;

import app.base.UnexpectedExceptionHandler;

import app.database.DatabaseFactory;
import app.database.DeploymentDatabase;
import app.database.FileDeploymentStore;
import app.database.ScheduleStore;

import app.model.ActivationState;
import app.model.ClientStatus;
import app.model.PolicyType;
import app.model.DeploymentType;
import app.model.DeviceCommand;
import app.model.LocationProvider;
import app.model.ManagementMode;
import app.model.PolicyState;
import app.model.ProcessStatus;
import app.model.ProvisioningException;
import app.model.ServiceLocator;
import app.model.SwitchState;
import app.model.TaskStatus;
import app.model.DeviceUtils;

import app.notification.NotificationHandlerFactory;
import app.securityaction.ExecutedSecurityAction;

import device.policy.PolicyControllerFactory;
import device.power.PreferenceChangeListener;

import kiosk.KioskModeRunner;

import logging.FileLogger;

import java.io.IOException;
import java.security.Security;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import safe.application.KnoxActivator;
import safe.application.ServiceException;

import settings.AgentSettings;
import settings.TokenProvider;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class ARMApplication extends BaseApplication {

  static {
    // Runs once at class load, before onCreate; position 1 makes the SpongyCastle provider the
    // first one consulted for any JCA lookup that names no provider.
    Security.insertProviderAt(new BouncyCastleProvider(), 1);
  }

  /**
   * Set together with appContext in onCreate under instanceLock; getApplication and getContext
   * wait up to five seconds for these to become non-null.
   */
  private static ARMApplication instance;
  private static Context appContext;
  /**
   * Kept in a field because SharedPreferences holds registered change listeners only weakly; a
   * listener held only in a local variable could be garbage-collected and stop receiving changes.
   */
  private PreferenceChangeListener preferenceListener;
  private static final Object instanceLock = new Object();
  /**
   * Guards initialized so that initializeNormalMode runs once even when onCreate and another
   * caller such as the boot receiver call ensureInitialized concurrently.
   */
  private final Object initLock = new Object();
  private boolean initialized = false;

  /**
   * Returns a fresh empty list, so by default executeCustomInitializers has nothing to run; any
   * element added must be an IApplicationInitializer.
   */
  protected List getCustomInitializers() {
    List result = new ArrayList();
    FileLogger.debug("ARMApplication", "getCustomInitializers(), returning " + result.size() + " initializers");
    return result;
  }

  /**
   * Gets the list through getApplication(), which can wait up to five seconds if the instance is
   * not yet published, and passes the application context to each element in list order; an
   * element of another type throws ClassCastException at the cast.
   */
  public synchronized void executeCustomInitializers() {
    List initializers = getApplication().getCustomInitializers();
    FileLogger.debug("ARMApplication", "executeCustomInitializers(), count=" + initializers.size());
    
    for (Iterator i = initializers.iterator(); i.hasNext();) {
      ((IApplicationInitializer) i.next()).initialize(getContext());
    }
  }

  /**
   * deviceAdmin must be the admin component of an active device or profile owner; otherwise
   * addUserRestriction throws SecurityException and neither restriction is added.
   */
  public void setInitialDeviceOwnerRestrictions(ComponentName deviceAdmin) {
    FileLogger.debug("ARMApplication", "setInitialDeviceOwnerRestrictions()");
    
    DevicePolicyManager dpm = (DevicePolicyManager) getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
    dpm.addUserRestriction(deviceAdmin, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
    dpm.addUserRestriction(deviceAdmin, UserManager.DISALLOW_DEBUGGING_FEATURES);
  }

  /**
   * With all-files access, deployments queued for that permission are handed back to the file
   * deployment API; without it, the permission notification is shown only if the file deployment
   * store holds any deployments, and that store is then closed.
   */
  private void processWaitingFiles() {
    if (DeviceUtils.hasAllFilesAccess()) {
      ServiceLocator.getFileDeploymentApi().processDeploymentsWaitingForPermission();
    } else {
      FileDeploymentStore files = DatabaseFactory.createFileDeploymentDatabase(this);
      if (files.hasDeployments()) {
        FileLogger.debug("ARMApplication", "processWaitingFiles(), there have been file deployments -> showing notification");
        ServiceLocator.getNotificationHandler().showFilePermissionNotification();
      } else {
        FileLogger.debug("ARMApplication", "processWaitingFiles(), no past file deployments -> no notification needed");
      }
      files.close();
    }
  }

  /**
   * Reconciles storage-encryption deployments still IN_PROGRESS with the real encryption state.
   * Any active or activating state marks every record COMPLETED. INACTIVE only re-shows the
   * notification for the first record's GUID and leaves all records in progress. Every other state
   * marks them FAILED with error 500. Changed records get a UTC end time and have
   * currentStatusReported cleared, so they are reported again. Exceptions are only logged, and the
   * database is closed in finally.
   */
  private void updateStorageEncryptionActions() {
    ScheduleStore db = DatabaseFactory.createDeploymentDatabase(getContext());
    try {
      List records = db.loadByScheduleFilter(PolicyType.STORAGE_ENCRYPTION, DeploymentType.DEPLOYMENT, ProcessStatus.IN_PROGRESS);
      if (!records.isEmpty()) {
        PolicyState state = PolicyControllerFactory.createDeviceAdminPolicy(getContext()).getStorageEncryptionStatus();
        if (state == PolicyState.ACTIVE || state == PolicyState.ACTIVATING || state == PolicyState.ACTIVE_DEFAULT_KEY || state == PolicyState.ACTIVE_PER_USER) {
          for (Iterator i = records.iterator(); i.hasNext();) {
            DeploymentRecord record = (DeploymentRecord) i.next();
            record.setStatus(ProcessStatus.COMPLETED);
            record.setEndTime(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
            record.setCurrentStatusReported(false);
            db.saveSchedule(record);
          }
        } else if (state == PolicyState.INACTIVE) {
          NotificationHandlerFactory.createHandler(getContext()).showStorageEncryptionNotification(((DeploymentRecord) records.get(0)).getGuid());
        } else {
          for (Iterator i = records.iterator(); i.hasNext();) {
            DeploymentRecord record = (DeploymentRecord) i.next();
            record.setStatus(ProcessStatus.FAILED);
            record.setErrorCode(500);
            record.setErrorDescription("Device does not support storage encryption");
            record.setEndTime(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
            record.setCurrentStatusReported(false);
            db.saveSchedule(record);
          }
        }
      }
    } catch (Exception e) {
      FileLogger.warnThrowable("ARMApplication", e);
    } finally {
      db.close();
    }
  }

  /**
   * Returns true only if the actions recorded in device-protected storage during Direct Boot
   * include a successful RESET_PASSCODE or RESET_PROFILE_PASSCODE. The store is cleared before the
   * list is examined, so the same actions do not trigger another immediate sync on a later
   * start-up. An empty list returns false.
   */
  private boolean wasPasswordResetInDirectBoot() {
    FileLogger.debug("ARMApplication", "Checking \u00edf security actions were executed while device was in Direct Boot mode");
    // Fetch the list of executed actions from device protected storage
    AgentSettings store = TokenProvider.getSettings(appContext.createDeviceProtectedStorageContext());
    List executedActions = store.getExecutedActions();
    // Clear the executed actions from the store
    store.clearSettings();

    if (executedActions.isEmpty()) {
      FileLogger.debug("ARMApplication", "No security actions were executed while device was in the Direct Boot mode");
      return false;
    } else {
      FileLogger.debug("ARMApplication", "Number of security actions executed while the device was in the Direct Boot mode: " + executedActions.size());
      for (Iterator i = executedActions.iterator(); i.hasNext();) {
        ExecutedSecurityAction action = (ExecutedSecurityAction) i.next();
        DeviceCommand actionType = action.getType();
        if ((actionType == DeviceCommand.RESET_PASSCODE || actionType == DeviceCommand.RESET_PROFILE_PASSCODE) && action.isSuccess()) {
          FileLogger.info("ARMApplication", "Password reset was done in direct boot, request immediate sync");
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Runs only outside NORMAL mode, passing an empty list to
   * DeviceUtils.removeBlacklistedInstallers.
   */
  private void cleanupBlacklistedInstallers() {
    FileLogger.debug("ARMApplication", "cleanupBlacklistedInstallers()");

    if (!ManagementMode.NORMAL.equals(DeviceUtils.getManagementType(appContext))) {
      DeviceUtils.removeBlacklistedInstallers(appContext, Collections.<String>emptyList());
    }
  }

  /**
   * Compares the built-in number with the version saved in agent settings. An upgrade, for example
   * saved 444 against 445, calls finalizeClientUpdate and then saves 445. A lower current value
   * only saves it, and equal values do nothing. updateOldSettings must read the saved value before
   * this method overwrites it.
   */
  private void handleClientVersionUpdate() {
    int apiVersion = 445;
    int currentVersion = apiVersion;
    int previousVersion = ServiceLocator.getAgentSettings().getInstalledClientVersion();

    FileLogger.debug("ARMApplication", "handleClientVersionUpdate(), current version " + currentVersion + ", previous version " + previousVersion);
    // Update the stored version when it differs from the current one
    if (currentVersion != previousVersion) {
      if (currentVersion > previousVersion) {
        // A new app version has been installed -> update app inventory
        ServiceLocator.getPolicyEventSink().finalizeClientUpdate();
      }
      ServiceLocator.getAgentSettings().edit().setInstalledClientVersion(currentVersion).commit();
    }
  }

  // Ensures that ARMApplication has been initialized (normal mode)
  public void ensureInitialized() {
    Log.d(ARMApplication.class.getSimpleName(), "ensureInitialized()");
    
    // Default SharedPreferences live in credential-protected storage, which cannot be read in
    // Direct Boot, so nothing is initialized until a call made after unlock.
    if (!DeviceUtils.isUserUnlocked(getContext())) {
      Log.d(ARMApplication.class.getSimpleName(), "ensureInitialized(): device is in direct boot mode -> do not continue normal mode initialization");
      return;
    }

    // Concurrent callers block here until the first caller finishes. If initializeNormalMode
    // throws, initialized stays false, and the next call runs the whole sequence again.
    synchronized (initLock) {
      if (!initialized) {
        initializeNormalMode();

        initialized = true;
        // Wake up a thread waiting on the lock
        initLock.notify();
      }
    }
  }

  /**
   * Applies only in DEVICE_OWNER mode. Reboot actions still IN_PROGRESS when the process starts
   * are marked COMPLETED with a UTC end time and flagged as not yet reported. Exceptions are
   * logged, and the table is closed in finally.
   */
  private void finishInprogressRebootActions() {
    if (!ManagementMode.DEVICE_OWNER.equals(DeviceUtils.getManagementType(appContext))) {
      return;
    }
    FileLogger.debug("ARMApplication", "finishInprogressRebootActions()");
    DeploymentDatabase securityCommandStatusTable = DatabaseFactory.createSecurityActionDatabase(getContext());
    try {
      List inProgressRebootActions = securityCommandStatusTable.query(DeviceCommand.REBOOT, TaskStatus.IN_PROGRESS);
      for (Iterator i = inProgressRebootActions.iterator(); i.hasNext();) {
        DeviceSecurityRecord executedRebootAction = (DeviceSecurityRecord) i.next();
        FileLogger.verbose("ARMApplication", "Finishing securityaction status id: " + executedRebootAction.getSecurityActionId());
        executedRebootAction.setStatus(TaskStatus.COMPLETED);
        executedRebootAction.setEndTime(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
        executedRebootAction.setCurrentStatusReported(false);
        securityCommandStatusTable.save(executedRebootAction);
      }
    } catch (Exception e) {
      FileLogger.warnThrowable("ARMApplication", e);
    } finally {
      securityCommandStatusTable.close();
    }
  }

  private void initializeNormalMode() {
    Log.d(ARMApplication.class.getSimpleName(), "Initializing the application in normal mode");
    
    try {
      // If FileLogger.init throws IOException, the default uncaught-exception handler is not
      // installed either; start-up continues with logcat only.
      FileLogger.init(this);
      Thread.setDefaultUncaughtExceptionHandler(new UnexpectedExceptionHandler());
    } catch (IOException e) {
      Log.w(ARMApplication.class.getSimpleName(), "File storage NOT available", e);
    }

    // initialize bluetooth adapter
    BluetoothAdapter.getDefaultAdapter();
    
    // On API 26 and above, ARMDeviceAdminService is enabled without killing the running app, and
    // DeviceUtils is then asked to start it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Enable the device admin service component
      getPackageManager().setComponentEnabledSetting(
          new ComponentName(this, ARMDeviceAdminService.class),
          PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
      DeviceUtils.ensureServiceRunning(appContext);
    }

    // Update settings from earlier versions
    updateOldSettings();

    // Execute customer specific initializers
    executeCustomInitializers();

    // true if user reset passcode in Direct Boot mode
    boolean passcodeResetInDirectBoot = wasPasswordResetInDirectBoot();
    // Register the preference change listener
    this.preferenceListener = new PreferenceChangeListener();
    PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this.preferenceListener);
    // Only for a configured client: pending query jobs are cancelled before the initial query is
    // scheduled. The first flag carries the Direct Boot passcode-reset result. The second is true
    // only on an organization-owned device whose managed profile provisioning is complete.
    if (ServiceLocator.getAgentSettings().isClientConfigured()) {
      DeviceUtils.cancelQueryJobs();
      InitialQueryJob.scheduleQuery(passcodeResetInDirectBoot, DeviceUtils.isOrgOwnedWithManagedProfile(appContext) && ServiceLocator.getAgentSettings().isManagedProfileProvisioningComplete());
    }

    // Status left over from the previous process is reset to IDLE, with message and detail
    // cleared; a failure is logged, and start-up continues.
    try {
      // reset client status to IDLE
      ServiceLocator.getAgentSettings().edit().setSyncStatus(ClientStatus.IDLE).setStatusDetail(null)
          .setStatusMessage(null).commit();
    } catch (Exception e) {
      FileLogger.warnThrowable("ARMApplication", e);
    }

    try {
      // A failure to restart location tracking is logged and does not stop the remaining steps.
      ServiceLocator.getLocationTracker().restartTracking();
    } catch (Exception e) {
      FileLogger.warnThrowable("ARMApplication", e);
    }

    // These steps run in sequence with no surrounding try. An exception from a step that does not
    // catch it internally leaves initializeNormalMode, skips every later step and leaves
    // initialized false.
    resetIncompletePasscodeTokenStatus();
    updateStorageEncryptionActions();
    finishInprogressRebootActions();
    handleClientVersionUpdate();
    ServiceLocator.getNotificationSender().initNotificationChannels();
    ServiceLocator.getAppDeployer().completeClientUpdate();
    processWaitingFiles();

    ServiceLocator.getPolicyHandler().processPendingDeployments();
    ServiceLocator.getFileDeploymentApi().processIncompleteDeployments();

    // The returned value is discarded here.
    DeviceUtils.getImei(appContext);

    // With Knox available and the device in NORMAL mode, admin removal is denied for the given
    // package name; service and provisioning failures are only logged.
    if (KnoxActivator.isKnoxAvailable()
        && ManagementMode.NORMAL.equals(DeviceUtils.getManagementType(appContext))) {
      try {
        KnoxActivator.getAppPolicyManager().setAdminRemovalDenied(true, "com.dcmglobal.client.testing");
      } catch (ServiceException e) {
        FileLogger.warnThrowable("ARMApplication", e);
      } catch (ProvisioningException e) {
        FileLogger.warnThrowable("ARMApplication", e);
      }
    }

    // Unless Knox is disabled in agent settings, Knox kiosk mode is switched off before
    // KioskModeRunner.startKioskMode runs.
    if (!ServiceLocator.getAgentSettings().isKnoxDisabled()) {
      try {
        KnoxActivator.getKioskManager().setKioskModeEnabled(false, null);
      } catch (ServiceException sex) {
        FileLogger.warnThrowable("ARMApplication", sex);
      } catch (ProvisioningException e) {
        FileLogger.warnThrowable("ARMApplication", e);
      }
    }

    KioskModeRunner.getInstance().startKioskMode(appContext);

    setRuntimePermissions();

    cleanupBlacklistedInstallers();
    
    FileLogger.debug("ARMApplication", "Initializing done.");
  }

  /**
   * On API 26 and above, in device owner, profile owner or work-profile-on-COD mode, a
   * reset-password token status left at INACTIVE_NOTIFICATION_SHOWN is set back to INACTIVE; other
   * states and modes are left unchanged.
   */
  private void resetIncompletePasscodeTokenStatus() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      ManagementMode managementType = DeviceUtils.getManagementType(appContext);
      if (managementType == ManagementMode.DEVICE_OWNER || managementType == ManagementMode.PROFILE_OWNER
          || managementType == ManagementMode.WORK_PROFILE_ON_COD) {
        AgentSettings settings = ServiceLocator.getAgentSettings();
        if (settings.getResetPasswordTokenStatus() == ActivationState.INACTIVE_NOTIFICATION_SHOWN) {
          FileLogger.debug("ARMApplication", "resetIncompletePasscodeTokenStatus() to INACTIVE");
          settings.edit().setResetPasswordTokenStatus(ActivationState.INACTIVE).commit();
        }
      }
    }
  }

  /**
   * Granted permissions are logged before DeviceUtils grants permissions to this app, so the log
   * shows their state before granting.
   */
  private void setRuntimePermissions() {
    DeviceUtils.logGrantedRuntimePermissions(appContext);
    FileLogger.debug("ARMApplication", "setRuntimePermissions()");
    // Grant all the possible permissions to itself
    DeviceUtils.setRuntimePermissionsForSelf(appContext);
  }

  @Override
  public void onCreate() {
    super.onCreate();

    Log.v(ARMApplication.class.getSimpleName(), "onCreate(), thread ID: " + Thread.currentThread().getId());

    // Load the AsyncTask class before initializing the context
    try {
      Class.forName("android.os.AsyncTask");
    } catch (ClassNotFoundException e) {
      Log.w(ARMApplication.class.getSimpleName(), e);
    }

    // Context and instance are published together. notify wakes only one thread waiting in
    // getApplication or getContext; any other waiter returns when its five-second timeout ends.
    synchronized (instanceLock) {
      appContext = getApplicationContext();
      instance = this;
      instanceLock.notify();
    }

    Log.d(ARMApplication.class.getSimpleName(), "onCreate(), context initialized");

    // While the user is locked (Direct Boot), normal-mode initialization is skipped here. It is
    // left to ensureInitialized() once the user is unlocked; it runs once either way.
    if (DeviceUtils.isUserUnlocked(getContext())) {
      Log.d(ARMApplication.class.getSimpleName(), "onCreate(), device is in normal mode");
      ensureInitialized();
    } else {
      Log.d(ARMApplication.class.getSimpleName(),
          "onCreate(), device is in direct boot mode");
    }
  }

  /**
   * Ignores its argument and always returns a new empty list.
   */
  public List getAdminInitializers(DeviceAdminService deviceAdminService) {
    return new ArrayList<IApplicationInitializer>();
  }

  /**
   * Holds the class monitor and instanceLock. wait releases only instanceLock, so onCreate can
   * still publish, but other getApplication and getContext callers block on the class monitor
   * meanwhile. The method waits once, for at most 5000 ms, and returns null if instance is still
   * unset after a timeout or interrupt.
   */
  public static synchronized ARMApplication getApplication() {
    Log.v(ARMApplication.class.getSimpleName(), "getApplication(), thread ID: " + Thread.currentThread().getId());
    
    synchronized (instanceLock) {
      if (instance == null) {
        try {
          Log.d(ARMApplication.class.getSimpleName(), "getApplication(), setting wait lock (application not initialized)");
          instanceLock.wait(5000L);
          Log.d(ARMApplication.class.getSimpleName(), "getApplication(), wait lock released (application was initialized)");
        } catch (InterruptedException e) {
          Log.e(ARMApplication.class.getSimpleName(), "Wait lock interrupted!", e);
        }
      }
    }

    return instance;
  }

  /**
   * Uses the same one-time, five-second wait as getApplication, keyed on appContext. Both fields
   * are set in the same block, so they become non-null together.
   */
  public static synchronized Context getContext() {
    Log.v(ARMApplication.class.getSimpleName(), "getContext(), thread ID: " + Thread.currentThread().getId());
    
    synchronized (instanceLock) {
      if (appContext == null) {
        try {
          Log.d(ARMApplication.class.getSimpleName(), "getContext(), setting wait lock (context not initialized)");
          instanceLock.wait(5000L);
          Log.d(ARMApplication.class.getSimpleName(), "getContext(), wait lock released (context was initialized)");
        } catch (InterruptedException e) {
          Log.e(ARMApplication.class.getSimpleName(), "Wait lock interrupted!", e);
        }
      }
    }

    return appContext;
  }

  /**
   * Each block checks an old key or value in the default SharedPreferences, migrates it into
   * AgentSettings where needed, then removes the old keys, so later runs skip those blocks.
   */
  private void updateOldSettings() {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    AgentSettings settings = ServiceLocator.getAgentSettings();
    if (preferences.getBoolean("sms_history_scanned", false)) {
      Editor editPrefs = preferences.edit();
      editPrefs.remove("sms_history_scanned");
      editPrefs.apply();
    }
    if (!preferences.getBoolean("syncing", true)) {
      Editor editPrefs = preferences.edit();
      editPrefs.remove("syncing");
      editPrefs.apply();
    }
    // Update old location tracking settings
    if (preferences.getBoolean("location_tracking_status", false)) {
      // Old tracking becomes PASSIVE-provider tracking. A missing value defaults to 3600000 ms
      // minimum time or 0 m minimum distance. A non-numeric stored string throws
      // NumberFormatException, which this method does not catch.
      FileLogger.debug("ARMApplication", "updateOldSettings(), updating old location tracking settings");
      settings.edit()
          .setLocationTrackingState(LocationProvider.PASSIVE, SwitchState.ENABLED)
          .setLocationTrackingMinTime(LocationProvider.PASSIVE,
              Long.parseLong(preferences.getString("location_tracking_min_time", "3600000")))
          .setLocationTrackingMinDistance(LocationProvider.PASSIVE,
              Float.parseFloat(preferences.getString("location_tracking_min_distance", "0")))
          .commit();
      Editor editPrefs = preferences.edit();
      editPrefs.remove("location_tracking_accuracy");
      editPrefs.remove("location_tracking_power_requirement");
      editPrefs.remove("location_tracking_status");
      editPrefs.remove("location_tracking_min_time");
      editPrefs.remove("location_tracking_min_distance");
      editPrefs.apply();
    }

    // Only the exact string "3" causes removal; any other stored value is kept.
    if ("3".equals(preferences.getString("reset_password_token_status", null))) {
        Editor editPrefs = preferences.edit();
        editPrefs.remove("reset_password_token_status");
        editPrefs.apply();
    }

    if (preferences.getString("polling_interval", null) != null) {
      FileLogger.debug("ARMApplication", "updateOldSettings(), changing intervals from seconds to minutes");
      // The resource defaults are parsed outside the try and must be numeric. Old values are in
      // seconds: polling "1800" becomes 30 minutes, and "600" gives 10, clamped up to 15.
      // Inventory "10800" becomes 180, and "30" gives 0, clamped to 1. If only the inventory parse
      // fails, the converted query interval is kept.
      int defaultQueryInterval = Integer.parseInt(appContext.getString(R.string.preference_default_query_interval));
      int defaultInventoryInterval = Integer.parseInt(appContext.getString(R.string.preference_default_inventory_interval));
      try {
        defaultQueryInterval = Math.max(Integer.parseInt(preferences.getString("polling_interval", "3600")) / 60, 15);
        defaultInventoryInterval = Math.max(
            Integer.parseInt(preferences.getString("inventory_interval", "10800")) / 60, 1);
      } catch (NumberFormatException e) {
        FileLogger.warnWithThrowable("ARMApplication", e, "updateOldSettings(), failed due to number format exception. Using default values instead.");
      }
      settings.edit().setQueryIntervalMinutes(defaultQueryInterval).setInventoryIntervalMinutes(defaultInventoryInterval).commit();

      // Remove legacy settings
      Editor editPrefs = preferences.edit();
      editPrefs.remove("polling_interval");
      editPrefs.remove("inventory_interval");
      editPrefs.apply();
    }

    if (preferences.getString("account_name", null) != null) {
      // Remove legacy settings
      Editor editPrefs = preferences.edit();
      editPrefs.remove("account_name");
      editPrefs.apply();
    }

    // The presence of latest_nmea_hdop alone triggers removal of all four NMEA keys.
    if (preferences.getString("latest_nmea_hdop", null) != null) {
      Editor editPrefs = preferences.edit();
      editPrefs.remove("latest_nmea_hdop");
      editPrefs.remove("latest_nmea_satellite_count");
      editPrefs.remove("latest_nmea_timestamp");
      editPrefs.remove("latest_nmea_vdop");
      editPrefs.apply();
    }

    // Still holds the previously installed version, because handleClientVersionUpdate saves the
    // new one later. For example, 300 runs the check, while 0 or 315 skips it.
    int previousVersion = settings.getInstalledClientVersion();
    // When upgrading from a version older than 315, store the runtime permissions that are currently denied
    if (previousVersion > 0 && previousVersion < 315) {
      Set<String> permissions = new HashSet<String>();

      String[] permissionsToCheck = { Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
          Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
          Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
          Manifest.permission.ACCESS_BACKGROUND_LOCATION
        };
      for (String permission : permissionsToCheck) {
        // ACCESS_BACKGROUND_LOCATION exists only from API 29, so below that it is never checked or
        // recorded.
        if (Manifest.permission.ACCESS_BACKGROUND_LOCATION.equalsIgnoreCase(permission) && Build.VERSION.SDK_INT < 29) {
          continue;
        }
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
          FileLogger.debug("ARMApplication", "Adding permission " + permission + " to denied permissions list");
          permissions.add(permission);
        }
      }
      // The set is saved even when it is empty.
      settings.edit().setDeniedPermissions(permissions).commit();
    }
  }
}
