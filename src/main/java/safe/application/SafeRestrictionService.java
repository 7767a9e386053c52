/*
 * Translates restriction types and setting values into calls on enterprise device policy objects
 * and reads those policies back as setting values. The constructor fetches every policy handle
 * once from one EnterpriseDeviceManager, and all four public methods share those final fields.
 * setRestrictionState turns each setting into a single allow/deny boolean, and getRestrictionState
 * turns policy booleans back into ALLOW or DENY. GPS_STATE is the exception: it uses the lock on
 * GPS state changes to express NOT_SET, ENABLED or DISABLED. clearRestrictions and
 * hasAnyRestriction walk every RestrictionType through those two methods, so their behaviour
 * follows the per-type switches.
 */
package safe.application;

import android.content.Context;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.bluetooth.BluetoothPolicy;
import com.samsung.android.knox.location.LocationPolicy;
import com.samsung.android.knox.net.wifi.WifiPolicy;
import com.samsung.android.knox.restriction.PhoneRestrictionPolicy;
import com.samsung.android.knox.restriction.RestrictionPolicy;
import com.samsung.android.knox.restriction.RoamingPolicy;

import app.model.RestrictionType;
import app.model.SettingValue;
import logging.FileLogger;

/**
 * Implements RestrictionsManager interface for SAFE devices. This class provides implementations
 * for all methods in restriction manager interface using SAFE restriction policies
 */
class SafeRestrictionService implements RestrictionsManager {

  /**
   * Log tag passed to every FileLogger call in this class.
   */
  private static final String TAG = "SAFERestrictionService";
  /**
   * Policy handles are assigned once in the constructor and never replaced. Of these fields, only
   * applicationPolicy is null-checked before use elsewhere in this class.
   */
  private final RestrictionPolicy restrictionPolicy;
  private final PhoneRestrictionPolicy phoneRestrictionPolicy;
  private final EnterpriseDeviceManager deviceManager;
  private final BluetoothPolicy bluetoothPolicy;
  private final LocationPolicy locationPolicy;
  private final ApplicationPolicy applicationPolicy;
  private final WifiPolicy wifiPolicy;
  private final RoamingPolicy roamingPolicy;

  /**
   * Rejects a null context before any policy lookup. All handles come from the single instance
   * returned by EnterpriseDeviceManager.getInstance for this context.
   */
  public SafeRestrictionService(Context aContext) {
    if (aContext == null) {
      throw new IllegalArgumentException("Parameter can't be null");
    }
    deviceManager = EnterpriseDeviceManager.getInstance(aContext);
    applicationPolicy = deviceManager.getApplicationPolicy();
    restrictionPolicy = deviceManager.getRestrictionPolicy();
    bluetoothPolicy = deviceManager.getBluetoothPolicy();
    phoneRestrictionPolicy = deviceManager.getPhoneRestrictionPolicy();
    locationPolicy = deviceManager.getLocationPolicy();
    wifiPolicy = deviceManager.getWifiPolicy();
    roamingPolicy = deviceManager.getRoamingPolicy();
    // A missing application policy does not stop construction. setRestrictionState and
    // getRestrictionState check for it per type.
    if (applicationPolicy == null) {
      FileLogger.warn(TAG, "Unable to get an instance of application policy service");
    }
  }

  /**
   * Lists exactly the types whose setRestrictionState branch calls applicationPolicy, which
   * decides the null-policy handling there. For example, YOUTUBE gives true and CAMERA gives
   * false. A new branch that uses applicationPolicy must be added here, or a null policy would
   * reach it.
   */
  private static boolean usesApplicationPolicy(RestrictionType aType) {
    switch (aType) {
      case APPLICATION_UNINSTALL:
      case NATIVE_BROWSER:
      case PLAY_STORE:
      case VOICE_DIALER:
      case YOUTUBE:
        return true;
      default:
        return false;
    }
  }

  /**
   * Resets every type except UNKNOWN to NOT_SET. NOT_SET writes the allowing value and, for
   * GPS_STATE, allows state changes again. UNKNOWN is skipped because setRestrictionState throws
   * UnsupportedOperationException for it. The first ServiceException stops the loop, and types
   * earlier in enum order stay cleared.
   */
  @Override
  public void clearRestrictions() throws ServiceException {
    FileLogger.debug(TAG, "clearRestrictions()");
    for (RestrictionType type : RestrictionType.values()) {
      if (type != RestrictionType.UNKNOWN) {
        // When applicationPolicy is null, NOT_SET for the five application types returns with only
        // a warning, so the loop continues past them instead of failing.
        setRestrictionState(type, SettingValue.NOT_SET);
      }
    }
  }

  /**
   * Reports whether any read type shows a restriction. UNKNOWN is skipped because
   * getRestrictionState throws for it. A FIRMWARE_FLASHING result of null falls to the default
   * case and does not equal DENY, so it counts as unrestricted.
   */
  @Override
  public boolean hasAnyRestriction() throws ServiceException {
    boolean isAnyRestrictionApplied = false;
    for (RestrictionType restrictionType : RestrictionType.values()) {
      // The flag is tested at the top of each pass, so the pass that finds a restriction finishes
      // and the next one stops. For example, if CAMERA reads DENY, the loop ends before the
      // following type is read.
      if (isAnyRestrictionApplied) {
        break;
      }
      if (restrictionType == RestrictionType.UNKNOWN) {
        continue;
      }
      // A ServiceException from any read propagates and ends the check.
      SettingValue value = getRestrictionState(restrictionType);
      switch (restrictionType) {
        case NATIVE_BROWSER:
        case PLAY_STORE:
        case VOICE_DIALER:
        case YOUTUBE:
        case DENY_FORCE_STOP:
        case DENY_ADMIN_REMOVAL_APPLICATIONS:
          // Ignoring not knox settings
          continue;
        // GPS counts as restricted whenever state changes are locked, whether GPS was left on or
        // off. NOT_SET means the lock is off.
        case GPS_STATE:
          isAnyRestrictionApplied = (value == SettingValue.ENABLED || value == SettingValue
              .DISABLED);
          break;
        default:
          // A null application policy makes APPLICATION_UNINSTALL read UNKNOWN, which is not DENY
          // and so counts as unrestricted.
          isAnyRestrictionApplied = (value == SettingValue.DENY);
          break;
      }

    }
    return isAnyRestrictionApplied;
  }

  /**
   * Maps the setting to one boolean and applies it through the matching policy. A
   * SecurityException becomes a ServiceException with NOT_SUPPORTED. IllegalArgumentException
   * and UnsupportedOperationException pass through unchanged.
   */
  @Override
  public void setRestrictionState(RestrictionType aType, SettingValue aValue)
      throws ServiceException {
    FileLogger.verbose(TAG, "setRestrictionState(), aType=" + aType + ", aValue=" +
        aValue);

    // Without this check UNKNOWN would map to false below and silently apply a block.
    if (aValue == SettingValue.UNKNOWN) {
      throw new IllegalArgumentException("UNKNOWN not allowed for RestrictionValue parameter");
    }

    // ALLOW and NOT_SET give true, while DENY, ENABLED and DISABLED give false. So ENABLED on a
    // non-GPS type blocks it. The GPS_STATE branch ignores this boolean and reads aValue directly.
    boolean value = (aValue == SettingValue.ALLOW || aValue == SettingValue.NOT_SET);

    // Checked before the switch so that no application-policy branch ever dereferences a null
    // policy.
    if (applicationPolicy == null && usesApplicationPolicy(aType)) {
      // A restriction that cannot be applied fails; lifting one that never applied is done.
      if (!value) {
        throw new ServiceException(ServiceException.ErrorCode.SERVICE_NOT_INITIALIZED,
            "Setting restriction state");
      }
      FileLogger.warn(TAG, "Application policy not available, " + aType + " not applied.");
      return;
    }

    // Only SecurityException is translated. UnsupportedOperationException and NoSuchMethodError
    // are handled where they arise.
    try {
      switch (aType) {
        case ADMIN_REMOVAL:
          // true keeps the admin removable, which matches ALLOW and NOT_SET.
          deviceManager.setAdminRemovable(value);
          break;
        case APPLICATION_UNINSTALL:
          // 1 means uninstall is allowed and 0 means it is blocked. getRestrictionState reads
          // back only 1 as ALLOW.
          applicationPolicy.setApplicationUninstallationMode(value ? 1 : 0);
          break;
        case ANDROID_BEAM:
          restrictionPolicy.allowAndroidBeam(value);
          break;
        case AUDIO_RECORD:
          restrictionPolicy.allowAudioRecord(value);
          break;
        case BACKGROUND_DATA:
          restrictionPolicy.setBackgroundData(value);
          break;
        case BACKUP:
          restrictionPolicy.setBackup(value);
          break;
        case BLUETOOTH:
          restrictionPolicy.allowBluetooth(value);
          break;
        case BLUETOOTH_DISCOVERY:
          bluetoothPolicy.setDiscoverableState(value);
          break;
        case CAMERA:
          restrictionPolicy.setCameraState(value);
          break;
        case CELLULAR_DATA:
          restrictionPolicy.setCellularData(value);
          break;
        case CLIPBOARD:
          restrictionPolicy.setClipboardEnabled(value);
          break;
        case VOICE_CALLS:
          // Inverted mapping: allowing calls turns emergency-only mode off. For example, ALLOW
          // gives value true and setEmergencyCallOnly(false), and DENY gives
          // setEmergencyCallOnly(true). getRestrictionState inverts the reading the same way.
          phoneRestrictionPolicy.setEmergencyCallOnly(!value);
          break;
        case FACTORY_RESET:
          restrictionPolicy.allowFactoryReset(value);
          break;
        case GOOGLE_CRASH_REPORT:
          restrictionPolicy.allowGoogleCrashReport(value);
          break;
        case INCOMING_MMS:
          phoneRestrictionPolicy.allowIncomingMms(value);
          break;
        case INCOMING_SMS:
          phoneRestrictionPolicy.allowIncomingSms(value);
          break;
        case MICROPHONE:
          restrictionPolicy.setMicrophoneState(value);
          break;
        case NATIVE_BROWSER:
          // The application-policy types switch between separate enable and disable calls instead
          // of passing the boolean. None of them is read back.
          if (value) {
            applicationPolicy.enableAndroidBrowser();
          } else {
            applicationPolicy.disableAndroidBrowser();
          }
          break;
        case NON_MARKET_APPS:
          restrictionPolicy.setAllowNonMarketApps(value);
          break;
        case OPEN_WIFI_AP_CONNECTIONS:
          wifiPolicy.allowOpenWifiAp(value);
          break;
        case OTA_UPGRADE:
          restrictionPolicy.allowOTAUpgrade(value);
          break;
        case OUTGOING_MMS:
          phoneRestrictionPolicy.allowOutgoingMms(value);
          break;
        case OUTGOING_SMS:
          phoneRestrictionPolicy.allowOutgoingSms(value);
          break;
        case PLAY_STORE:
          if (value) {
            applicationPolicy.enableAndroidMarket();
          } else {
            applicationPolicy.disableAndroidMarket();
          }
          break;
        case POWER_OFF:
          restrictionPolicy.allowPowerOff(value);
          break;
        // Push and sync follow the same value, but getRestrictionState reports only roaming data.
        case ROAMING_DATA:
          roamingPolicy.setRoamingData(value);
          roamingPolicy.setRoamingPush(value);
          roamingPolicy.setRoamingSync(value);
          break;
        case ROAMING_VOICE_CALLS:
          roamingPolicy.setRoamingVoiceCalls(value);
          break;
        case SAFE_MODE:
          restrictionPolicy.allowSafeMode(value);
          break;
        case SCREEN_CAPTURE:
          restrictionPolicy.setScreenCapture(value);
          break;
        case SD_CARD:
          restrictionPolicy.setSdCardState(value);
          break;
        case SD_CARD_WRITE:
          restrictionPolicy.allowSDCardWrite(value);
          break;
        case SETTING_CHANGES:
          restrictionPolicy.allowSettingsChanges(value);
          break;
        case STOP_SYSTEM_APP:
          restrictionPolicy.allowStopSystemApp(value);
          break;
        case TETHERING:
          restrictionPolicy.setTethering(value);
          break;
        case USB_HOST_STORAGE:
          restrictionPolicy.allowUsbHostStorage(value);
          break;
        case USB_DEBUGGING:
          restrictionPolicy.setUsbDebuggingEnabled(value);
          break;
        case VOICE_DIALER:
          if (value) {
            applicationPolicy.enableVoiceDialer();
          } else {
            applicationPolicy.disableVoiceDialer();
          }
          break;
        case WIFI:
          restrictionPolicy.allowWiFi(value);
          break;
        case WIFI_STATE_CHANGE:
          wifiPolicy.setWifiStateChangeAllowed(value);
          break;
        case YOUTUBE:
          if (value) {
            applicationPolicy.enableYouTube();
          } else {
            applicationPolicy.disableYouTube();
          }
          break;
        case GPS_STATE:
          // NOT_SET only lifts the lock and leaves GPS in whatever state it is in. ALLOW or DENY
          // for GPS_STATE matches neither branch and changes nothing.
          if (aValue == SettingValue.NOT_SET) {
            locationPolicy.setGPSStateChangeAllowed(true);
          } else if (aValue == SettingValue.ENABLED || aValue == SettingValue.DISABLED) {
            // Temporarily allow GPS state changes to switch GPS, then re-apply the policy.
            locationPolicy.setGPSStateChangeAllowed(true);
            locationPolicy.startGPS(aValue == SettingValue.ENABLED);
            // Re-locking after the switch makes getRestrictionState report ENABLED or DISABLED
            // rather than NOT_SET. If startGPS throws a SecurityException, this line is not
            // reached and the lock stays off.
            locationPolicy.setGPSStateChangeAllowed(false);
          }
          break;
        case FIRMWARE_FLASHING:
          // A NoSuchMethodError means the device's policy class lacks this method. The write is
          // skipped with a warning and the method returns normally, so clearRestrictions keeps
          // going.
          try {
            restrictionPolicy.allowFirmwareRecovery(value);
          } catch (NoSuchMethodError e) {
            FileLogger.warn(TAG, "allowFirmwareRecovery() not supported " +
                "in this device.");
          }
          break;
        case DENY_FORCE_STOP:
        // These types are accepted so that clearRestrictions does not throw on them, but no policy
        // is changed.
        case DENY_ADMIN_REMOVAL_APPLICATIONS:
          // Do nothing
          break;

        case UNKNOWN:
        // Any constant without its own case also lands here, including types added to the enum
        // later. This exception is not caught by the SecurityException handler.
        default:
          throw new UnsupportedOperationException(
              "Unknown RestrictionType: " + aType);
      }
    } catch (SecurityException securityException) {
      // The original exception survives only in the log. Callers receive just the NOT_SUPPORTED
      // code.
      FileLogger.warnThrowable(TAG, securityException);
      throw new ServiceException(ServiceException.ErrorCode.NOT_SUPPORTED,
          "Setting restriction state");
    }
  }

  /**
   * Reads the current state and maps it back to a SettingValue. Browser, Play Store, voice dialer,
   * YouTube and the DENY_* types return UNKNOWN because their state is not read. FIRMWARE_FLASHING
   * can return null. A SecurityException becomes a ServiceException with SAFE_NOT_ENABLED.
   */
  @Override
  public SettingValue getRestrictionState(RestrictionType aType) throws ServiceException {
    FileLogger.verbose(TAG, "getRestrictionState(), aType=" + aType);
    SettingValue value;
    try {
      switch (aType) {
        case ADMIN_REMOVAL:
          // Like most cases below, this maps true to ALLOW and false to DENY, so a type cleared
          // with NOT_SET reads back as ALLOW. For example, set(CAMERA, NOT_SET) calls
          // setCameraState(true), and the read then returns ALLOW.
          value = deviceManager.getAdminRemovable() ? SettingValue.ALLOW : SettingValue.DENY;
          break;
        case APPLICATION_UNINSTALL:
          // A null policy gives UNKNOWN instead of throwing. Any mode other than 1 reads as DENY.
          value = (applicationPolicy == null) ? SettingValue.UNKNOWN
              : (applicationPolicy.getApplicationUninstallationMode() == 1)
              ? SettingValue.ALLOW : SettingValue.DENY;
          break;
        case ANDROID_BEAM:
          value =
              restrictionPolicy.isAndroidBeamAllowed() ? SettingValue.ALLOW : SettingValue.DENY;
          break;
        case AUDIO_RECORD:
          value =
              restrictionPolicy.isAudioRecordAllowed() ? SettingValue.ALLOW : SettingValue.DENY;
          break;
        case BACKGROUND_DATA:
          value =
              restrictionPolicy.isBackgroundDataEnabled() ? SettingValue.ALLOW : SettingValue
                  .DENY;
          break;
        case BACKUP:
          value = restrictionPolicy.isBackupAllowed(false) ? SettingValue.ALLOW : SettingValue
              .DENY;
          break;
        case BLUETOOTH:
          value =
              restrictionPolicy.isBluetoothEnabled(false) ? SettingValue.ALLOW : SettingValue.DENY;
          break;
        case BLUETOOTH_DISCOVERY:
          value =
              bluetoothPolicy.isDiscoverableEnabled() ? SettingValue.ALLOW : SettingValue.DENY;
          break;
        case CAMERA:
          value = restrictionPolicy.isCameraEnabled(false) ? SettingValue.ALLOW : SettingValue
              .DENY;
          break;
        case CELLULAR_DATA:
          value =
              restrictionPolicy.isCellularDataAllowed() ? SettingValue.ALLOW : SettingValue.DENY;
          break;
        case CLIPBOARD:
          value =
              restrictionPolicy.isClipboardAllowed(false) ? SettingValue.ALLOW : SettingValue.DENY;
          break;
        case VOICE_CALLS:
          // Emergency-only mode on means calls are denied, mirroring the inverted write.
          value = phoneRestrictionPolicy.getEmergencyCallOnly(false) ? SettingValue.DENY :
              SettingValue.ALLOW;
          break;
        case FACTORY_RESET:
          value =
              restrictionPolicy.isFactoryResetAllowed() ? SettingValue.ALLOW : SettingValue.DENY;
          break;
        case GOOGLE_CRASH_REPORT:
          value =
              restrictionPolicy.isGoogleCrashReportAllowed() ? SettingValue.ALLOW : SettingValue
                  .DENY;
          break;
        case INCOMING_MMS:
          value = phoneRestrictionPolicy.isIncomingMmsAllowed() ? SettingValue.ALLOW : SettingValue
              .DENY;
          break;
        case INCOMING_SMS:
          value = phoneRestrictionPolicy.isIncomingSmsAllowed() ? SettingValue.ALLOW : SettingValue
              .DENY;
          break;
        case MICROPHONE:
          value =
              restrictionPolicy.isMicrophoneEnabled(false) ? SettingValue.ALLOW : SettingValue.DENY;
          break;
        case NATIVE_BROWSER:
          value = SettingValue.UNKNOWN;
          break;
        case NON_MARKET_APPS:
          value =
              restrictionPolicy.isNonMarketAppAllowed() ? SettingValue.ALLOW : SettingValue.DENY;
          break;
        case OPEN_WIFI_AP_CONNECTIONS:
          value = wifiPolicy.isOpenWifiApAllowed() ? SettingValue.ALLOW : SettingValue.DENY;
          break;
        case OTA_UPGRADE:
          value = restrictionPolicy.isOTAUpgradeAllowed() ? SettingValue.ALLOW : SettingValue.DENY;
          break;
        case OUTGOING_MMS:
          value =
              phoneRestrictionPolicy.isOutgoingMmsAllowed() ? SettingValue.ALLOW : SettingValue
                  .DENY;
          break;
        case OUTGOING_SMS:
          value =
              phoneRestrictionPolicy.isOutgoingSmsAllowed() ? SettingValue.ALLOW : SettingValue
                  .DENY;
          break;
        case PLAY_STORE:
          value = SettingValue.UNKNOWN;
          break;
        case POWER_OFF:
          value =
              restrictionPolicy.isPowerOffAllowed() ? SettingValue.ALLOW : SettingValue.DENY;
          break;
        case ROAMING_DATA:
          value = roamingPolicy.isRoamingDataEnabled() ? SettingValue.ALLOW : SettingValue.DENY;
          break;
        case ROAMING_VOICE_CALLS:
          value =
              roamingPolicy.isRoamingVoiceCallsEnabled() ? SettingValue.ALLOW : SettingValue.DENY;
          break;
        case SAFE_MODE:
          value = restrictionPolicy.isSafeModeAllowed() ? SettingValue.ALLOW : SettingValue.DENY;
          break;
        case SCREEN_CAPTURE:
          value =
              restrictionPolicy.isScreenCaptureEnabled(false) ? SettingValue.ALLOW : SettingValue
                  .DENY;
          break;
        case SD_CARD:
          value = restrictionPolicy.isSdCardEnabled() ? SettingValue.ALLOW : SettingValue.DENY;
          break;
        case SD_CARD_WRITE:
          value =
              restrictionPolicy.isSDCardWriteAllowed() ? SettingValue.ALLOW : SettingValue.DENY;
          break;
        case SETTING_CHANGES:
          value =
              restrictionPolicy.isSettingsChangesAllowed(false) ? SettingValue.ALLOW : SettingValue
                  .DENY;
          break;
        case STOP_SYSTEM_APP:
          value =
              restrictionPolicy.isStopSystemAppAllowed() ? SettingValue.ALLOW : SettingValue.DENY;
          break;
        case TETHERING:
          value =
              restrictionPolicy.isTetheringEnabled() ? SettingValue.ALLOW : SettingValue
                  .DENY;
          break;
        case USB_HOST_STORAGE:
          value =
              restrictionPolicy.isUsbHostStorageAllowed() ? SettingValue.ALLOW : SettingValue
                  .DENY;
          break;
        case USB_DEBUGGING:
          value = restrictionPolicy.isUsbDebuggingEnabled() ? SettingValue.ALLOW : SettingValue
              .DENY;
          break;
        case VOICE_DIALER:
          value = SettingValue.UNKNOWN;
          break;
        case WIFI:
          value = restrictionPolicy.isWiFiEnabled(false) ? SettingValue.ALLOW : SettingValue
              .DENY;
          break;
        case WIFI_STATE_CHANGE:
          value = wifiPolicy.isWifiStateChangeAllowed() ? SettingValue.ALLOW : SettingValue.DENY;
          break;
        case YOUTUBE:
          value = SettingValue.UNKNOWN;
          break;
        case GPS_STATE:
          // The lock state is checked first. Lock off gives NOT_SET whether GPS is on or not, and
          // lock on gives ENABLED or DISABLED depending on whether GPS is on.
          value =
              locationPolicy.isGPSStateChangeAllowed() ?
                  SettingValue.NOT_SET :
                  (locationPolicy.isGPSOn() ? SettingValue.ENABLED : SettingValue.DISABLED);
          break;
        case DENY_FORCE_STOP:
        case DENY_ADMIN_REMOVAL_APPLICATIONS:
          value = SettingValue.UNKNOWN;
        break;
        case FIRMWARE_FLASHING:
          // Preset to null so that a missing method leaves null rather than a stale value. Callers
          // comparing with == see neither ALLOW nor DENY.
          value = null;
          try {
            value =
                restrictionPolicy.isFirmwareRecoveryAllowed(false) ? SettingValue.ALLOW :
                    SettingValue.DENY;
          } catch (NoSuchMethodError e) {
            // Not supported on this device; the state stays null.
          }
          break;
        case UNKNOWN:
        default:
          throw new UnsupportedOperationException("Unknown RestrictionType: " + aType);
      }
    } catch (SecurityException securityException) {
      // Reads use SAFE_NOT_ENABLED, while writes report NOT_SUPPORTED for the same exception type.
      // Callers can tell the two paths apart by the code.
      throw new ServiceException(ServiceException.ErrorCode.SAFE_NOT_ENABLED,
          "Getting restriction state");
    }
    // Reached only when no exception was thrown, so failed reads are not logged here.
    FileLogger.verbose(TAG, "getRestrictionState(), value=" + value);
    return value;
  }
}
