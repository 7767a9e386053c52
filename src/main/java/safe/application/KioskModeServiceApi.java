package safe.application;

import java.util.List;

/**
 * SAFE kiosk mode.
 */
public interface KioskModeServiceApi
{
    void restoreDefaults() throws ServiceException;

    void setStatusBarVisible(boolean aVisible) throws ServiceException;

    void setDisabledHardwareKeys(List aKeys) throws ServiceException;

    boolean isKioskModeActive() throws ServiceException;

    void setTaskManagerAllowed(boolean aAllow) throws ServiceException;

    void enableKioskMode(String aPackageName) throws ServiceException;

    void setNavigationBarVisible(boolean aVisible) throws ServiceException;

    void setMultiWindowAllowed(boolean aAllow) throws ServiceException;

    void setKioskModeEnabled(boolean aEnable, String aPackageName) throws ServiceException;

    String getKioskModeApplication() throws ServiceException;
}
