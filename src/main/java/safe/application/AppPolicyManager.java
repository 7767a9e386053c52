package safe.application;

import java.util.List;

/**
 * Application lists, installs and per-package denials through SAFE.
 */
public interface AppPolicyManager
{
    boolean uninstallApplication2(String aPackage) throws ServiceException;

    void whiteListApplications2(List<String> aPackageNames) throws ServiceException;

    List<String> getWhiteListedPackages2() throws ServiceException;

    void blackListApplications2(List<String> aPackageNames) throws ServiceException;

    boolean installApplication2(String aFilePath, String aPackageName, boolean aUseSDCard) throws ServiceException;

    void clearWhitelist2() throws ServiceException;

    List<String> getDenyForceStopPackages2() throws ServiceException;

    boolean grantRuntimePermissions(List<String> aPermissions);

    void clearBlacklist2() throws ServiceException;

    void removeApplicationFromBlacklist2(String aPackageName) throws ServiceException;

    void setForceCloseDenied2(boolean aDenied, String aPackageName) throws ServiceException;

    void removeApplicationFromWhitelist2(String aPackageName) throws ServiceException;

    List<String> getBlackListedPackages2() throws ServiceException;

    void setAdminRemovalDenied2(boolean aDenied, String aPackageName) throws ServiceException;

    List<String> getAdminRemovalDeniedPackages() throws ServiceException;
}
