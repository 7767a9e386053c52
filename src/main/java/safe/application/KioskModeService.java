package safe.application;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.kiosk.KioskMode;

import java.util.ArrayList;
import java.util.List;

import app.model.DeviceUtils;
import app.model.HardwareKey;
import app.model.ServiceLocator;
import logging.FileLogger;

/**
 * Wraps the Knox KioskMode. Setters throw SERVICE_NOT_INITIALIZED when no KioskMode instance was
 * obtained, and SAFE_NOT_ENABLED on a SecurityException.
 */
class KioskModeService implements KioskModeServiceApi
{
    private static final String TAG = "SAFEKioskModeService";

    private final Context context;
    private final KioskMode kioskMode;


    public KioskModeService(Context aContext)
    {
        if (aContext == null)
            throw new IllegalArgumentException("Parameter can't be null");
        context = aContext;
        // A null here is only logged, so construction succeeds and each setter refuses later.
        kioskMode = EnterpriseDeviceManager.getInstance(aContext).getKioskMode();
        if (kioskMode == null)
            FileLogger.warn(TAG, "Unable to get an instance of kiosk mode service");
    }

    private void setHardwareKeysAllowed(List<Integer> aKeyCodes, boolean allow)
    {
        // A null or empty list does nothing, so callers can pass the leftover of a removeAll
        // without checking it. A null kioskMode is also skipped silently.
        if (kioskMode != null && aKeyCodes != null && !aKeyCodes.isEmpty())
            kioskMode.allowHardwareKeys(aKeyCodes, allow);
    }

    /**
     * Disable SAFE kiosk mode, show navigation and status bars, and enable
     * multi-window mode and task manager.
     * @throws ServiceException if SAFE is not enabled on the device.
     */
    @Override
    public void restoreDefaults() throws ServiceException
    {
        // Kiosk mode is switched off first. The empty key list then unblocks every key still
        // blocked. Any step that throws stops the steps after it.
        setKioskModeEnabled(false, null);
        setDisabledHardwareKeys(new ArrayList<>());
        setMultiWindowAllowed(true);
        setTaskManagerAllowed(true);
        setNavigationBarVisible(true);
        setStatusBarVisible(true);
    }

    /**
     * Set the status bar visibility.
     *
     * @param aVisible Indicates whether the status bar must be visible.
     * @throws ServiceException if SAFE is not enabled on the device.
     */
    @Override
    public void setStatusBarVisible(boolean aVisible) throws ServiceException
    {
        FileLogger.verbose(TAG, "showStatusBar()" + ", aShow=" + aVisible);
        if (kioskMode == null)
            throw new ServiceException(ServiceException.ErrorCode.SERVICE_NOT_INITIALIZED, "Setting status bar visibility");
        try {
            kioskMode.hideStatusBar(!aVisible);
        }
        catch (SecurityException ex) {
            FileLogger.warnThrowable(TAG, ex);
            throw new ServiceException(ServiceException.ErrorCode.SAFE_NOT_ENABLED, "Setting status bar visibility");
        }
    }

    @Override
    public void setDisabledHardwareKeys(List aKeys) throws ServiceException
    {
        FileLogger.verbose(TAG, "setDisabledHardwareKeys(), aKeys: " + DeviceUtils.listToString(aKeys));
        if (kioskMode == null)
            throw new ServiceException(ServiceException.ErrorCode.SERVICE_NOT_INITIALIZED, "Setting disabled hardware keys");
        try {
            // Every element must be a HardwareKey, or a ClassCastException is thrown. A null list
            // throws before any key changes.
            List<Integer> keys = new ArrayList<>(aKeys.size());
            for (Object key : aKeys) {
                keys.add(((HardwareKey) key).getCode());
            }
            // block the requested keys
            setHardwareKeysAllowed(keys, false);
            // unblock the keys that are no longer requested
            List<Integer> disabledKeys = kioskMode.getAllBlockedHardwareKeys();
            if (disabledKeys != null) {
                // For example, with 3 blocked and 4, 5 requested: 4 and 5 are blocked first. If
                // the device then reports 3, 4, 5 blocked, removing the request leaves only 3 to
                // unblock.
                disabledKeys.removeAll(keys);
                setHardwareKeysAllowed(disabledKeys, true);
            }
        }
        catch (SecurityException ex) {
            FileLogger.warnThrowable(TAG, ex);
            throw new ServiceException(ServiceException.ErrorCode.SAFE_NOT_ENABLED, "Setting disabled hardware keys");
        }
    }

    /**
     * Indicate whether the device currently has Kiosk mode settings enabled.
     *
     * @return {@code true} if kiosk mode is enabled.
     * @throws ServiceException if SAFE is not enabled on the device.
     */
    @Override
    public boolean isKioskModeActive() throws ServiceException
    {
        if (kioskMode == null)
            throw new ServiceException(ServiceException.ErrorCode.SERVICE_NOT_INITIALIZED, "Checking kiosk mode state");
        try {
            // Any single restriction counts as active, not just enabled kiosk mode. A device with
            // only a hidden bar or one blocked key reports true.
            return kioskMode.isKioskModeEnabled() || !kioskMode.isMultiWindowModeAllowed() || kioskMode.isNavigationBarHidden() ||
                   kioskMode.isStatusBarHidden() || kioskMode.isSystemBarHidden() || !kioskMode.isTaskManagerAllowed() ||
                   !kioskMode.getAllBlockedHardwareKeys().isEmpty();
        }
        catch (SecurityException ex) {
            throw new ServiceException(ServiceException.ErrorCode.SAFE_NOT_ENABLED, "Checking kiosk mode state");
        }
    }

    /**
     * Allow the use of the Task Manager on the device.
     *
     * @param aAllow Indicates whether the Task Manager can be used.
     * @throws ServiceException if SAFE is not enabled on the device.
     */
    @Override
    public void setTaskManagerAllowed(boolean aAllow) throws ServiceException
    {
        FileLogger.verbose(TAG, "allowTaskManager()" + ", aAllow=" + aAllow);
        if (kioskMode == null)
            throw new ServiceException(ServiceException.ErrorCode.SERVICE_NOT_INITIALIZED, "Setting task manager allowed state");
        try {
            kioskMode.allowTaskManager(aAllow);
        }
        catch (SecurityException ex) {
            FileLogger.warnThrowable(TAG, ex);
            throw new ServiceException(ServiceException.ErrorCode.SAFE_NOT_ENABLED, "Setting task manager allowed state");
        }
    }

    /**
     * Enable Kiosk mode.
     *
     * @param aPackageName application package name.
     * @throws ServiceException if SAFE is not enabled on the device or if the application package name is invalid (not installed).
     */
    @Override
    public void enableKioskMode(String aPackageName) throws ServiceException
    {
        // The name is checked before installation, so an empty name gives INVALID_PARAMETERS and a
        // missing package gives APPLICATION_NOT_INSTALLED, both before the device is touched.
        if (TextUtils.isEmpty(aPackageName))
            throw new ServiceException(ServiceException.ErrorCode.INVALID_PARAMETERS, "Enabling kiosk mode");
        if (!DeviceUtils.isApplicationInstalled(context, aPackageName))
            throw new ServiceException(ServiceException.ErrorCode.APPLICATION_NOT_INSTALLED, "Enabling kiosk mode");
        setKioskModeEnabled(true, aPackageName);
    }

    /**
     * Set the navigation bar visibility.
     *
     * @param aVisible Indicates whether the navigation bar must be visible.
     * @throws ServiceException if SAFE is not enabled on the device.
     */
    @Override
    public void setNavigationBarVisible(boolean aVisible) throws ServiceException
    {
        FileLogger.verbose(TAG, "showNavigationBar()" + ", aShow=" + aVisible);
        if (kioskMode == null)
            throw new ServiceException(ServiceException.ErrorCode.SERVICE_NOT_INITIALIZED, "Setting navigation bar visibility");
        try {
            kioskMode.hideNavigationBar(!aVisible);
        }
        catch (SecurityException ex) {
            FileLogger.warnThrowable(TAG, ex);
            throw new ServiceException(ServiceException.ErrorCode.SAFE_NOT_ENABLED, "Setting navigation bar visibility");
        }
    }

    /**
     * Set the multi window mode allowed state.
     * <p>
     * Calling this method with {@code false} disables multi-window mode.
     *
     * @param aAllow Whether multi window mode is allowed.
     * @throws ServiceException if SAFE is not enabled on the device.
     */
    @Override
    public void setMultiWindowAllowed(boolean aAllow) throws ServiceException
    {
        FileLogger.debug(TAG, "allowMultiWindowMode()" + ", aAllow=" + aAllow);
        if (kioskMode == null)
            throw new ServiceException(ServiceException.ErrorCode.SERVICE_NOT_INITIALIZED, "Setting multi window mode allowed state");
        try {
            if (aAllow) {
                kioskMode.allowMultiWindowMode(true);
            }
            else {
                // allow first, then disallow
                kioskMode.allowMultiWindowMode(true);
                kioskMode.allowMultiWindowMode(false);
            }
            ServiceLocator.getAgentSettings().edit().setMultiWindowModeBlocked(!aAllow).commit();
        }
        catch (SecurityException ex) {
            FileLogger.warnThrowable(TAG, ex);
            throw new ServiceException(ServiceException.ErrorCode.SAFE_NOT_ENABLED, "Setting multi window mode allowed state");
        }
    }

    /**
     * Enable or disable Kiosk mode.
     *
     * @param aEnable {@code true} to enable kiosk mode; {@code false} to disable kiosk mode.
     * @param aPackageName application package name.
     *
     * @throws ServiceException if SAFE is not enabled on the device.
     */
    @Override
    public void setKioskModeEnabled(boolean aEnable, String aPackageName) throws ServiceException
    {
        if (kioskMode == null)
            throw new ServiceException(ServiceException.ErrorCode.SERVICE_NOT_INITIALIZED, "Setting kiosk mode enabled to " + aEnable);
        try {
            // The package name is used only when enabling. restoreDefaults passes null to disable.
            if (aEnable)
                kioskMode.enableKioskMode(aPackageName);
            else
                kioskMode.disableKioskMode();
        }
        catch (SecurityException ex) {
            FileLogger.warnThrowable(TAG, ex);
            throw new ServiceException(ServiceException.ErrorCode.SAFE_NOT_ENABLED, "Setting kiosk mode enabled to " + aEnable);
        }
    }

    /**
     * Retrieve the kiosk mode application.
     *
     * @return Package name or empty string if kiosk mode is disabled.
     * @throws ServiceException if SAFE is not enabled on the device.
     */
    @Override
    public String getKioskModeApplication() throws ServiceException
    {
        FileLogger.verbose(TAG, "getKioskModeApplication()");
        // Stays empty when kiosk mode is disabled.
        String result = "";
        if (kioskMode == null)
            throw new ServiceException(ServiceException.ErrorCode.SERVICE_NOT_INITIALIZED, "Getting kiosk mode application");
        try {
            // Only enabled kiosk mode counts here. A device with only a hidden status bar
            // returns an empty string.
            if (kioskMode.isKioskModeEnabled()) {
                String application = kioskMode.getKioskHomePackage();
                result = application;
                FileLogger.debug(TAG, "getKioskModeApplication(), application=" + application);
            }
            else
                FileLogger.debug(TAG, "Kiosk mode not enabled");
        }
        catch (SecurityException ex) {
            FileLogger.warnThrowable(TAG, ex);
            throw new ServiceException(ServiceException.ErrorCode.SAFE_NOT_ENABLED, "Getting kiosk mode application");
        }
        return result;
    }
}
