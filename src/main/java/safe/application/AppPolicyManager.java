package safe.application;

import java.util.List;

/**
 * Application lists, installs and per-package denials through SAFE.
 */
public interface AppPolicyManager
{
    boolean uninstallApplication(String aPackage) throws ServiceException;

    void whiteListApplications(List<String> aPackageNames) throws ServiceException;

    List<String> getWhiteListedPackages() throws ServiceException;

    void blackListApplications(List<String> aPackageNames) throws ServiceException;

    boolean installApplication(String aFilePath, String aPackageName, boolean aUseSDCard) throws ServiceException;

    void clearWhitelist() throws ServiceException;

    List<String> getDenyForceStopPackages() throws ServiceException;

    boolean grantRuntimePermissions(List<String> aPermissions);

    void clearBlacklist() throws ServiceException;

    void removeApplicationFromBlacklist(String aPackageName) throws ServiceException;

    void setForceCloseDenied(boolean aDenied, String aPackageName) throws ServiceException;

    void removeApplicationFromWhitelist(String aPackageName) throws ServiceException;

    List<String> getBlackListedPackages() throws ServiceException;

    void setAdminRemovalDenied(boolean aDenied, String aPackageName) throws ServiceException;

    List<String> getAdminRemovalDeniedPackages() throws ServiceException;
}
