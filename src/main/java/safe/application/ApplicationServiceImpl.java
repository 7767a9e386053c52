package safe.application;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.knox.AppIdentity;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.application.AppControlInfo;
import com.samsung.android.knox.application.ApplicationPolicy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.PackageRestrictionRecord;
import app.deployment2.PackageInspector;
import app.model.PackageListMode;
import app.model.ServiceLocator;
import app.model.DeviceUtils;
import app.database.DatabaseFactory;
import app.database.ProfileStore;
import device.policy.PolicyControllerFactory;
import logging.FileLogger;

/**
 * Application service implementation.
 */
class ApplicationServiceImpl implements AppPolicyManager
{

	/**
	 * application policy service
	 */
	private final ApplicationPolicy appPolicy;

	/**
	 * Application context.
	 */
	private final Context context;

	/**
	 * Enterprise Device Manager for package restrictions
	 */
	private final EnterpriseDeviceManager deviceManager;

	/**
	 * The context must be non-null, but a missing application policy only logs a warning. Public
	 * methods that check appPolicy then throw SERVICE_NOT_INITIALIZED instead of failing here.
	 */
	public ApplicationServiceImpl(final Context context)
	{
		if (context == null)
			throw new IllegalArgumentException("Parameter can't be null");

		this.context = context;
		this.deviceManager = EnterpriseDeviceManager.getInstance(context);
		this.appPolicy = deviceManager.getApplicationPolicy();

		if (appPolicy == null)
		{
			FileLogger.warn(
					"SAFEApplicationService",
					"Unable to get an instance of application policy service"
					);
		}
	}//constructor()

	/**
	 * Assert that an application is not a system application. If an application that is not valid is found,
	 * exception is thrown.
	 *
	 * @param aPackages list of package names
	 * @throws ServiceException if expectation fails
	 */
	private void assertNotSystemApps(final List<String> aPackages) throws ServiceException
	{
		final PackageInspector store = ServiceLocator.getPackageInspector();

		for (final String pkg : aPackages)
		{
			// Our own package is rejected along with system packages, comparing
			// case-insensitively. The exception comes on the first offender, before any policy
			// call, so a rejected list changes nothing.
			if (store.isSystemPackage(pkg) || "com.dcmglobal.client.testing".equalsIgnoreCase(pkg))
			{
				throw new ServiceException(
						ServiceException.ErrorCode.INVALID_PARAMETERS,
						"Cannot set a restriction to a system application: \"" + pkg + "\""
						);
			}
		}
	}//assertNotSystemApps()

	/**
	 * Removes our own package and the system packages from the whitelist, enabling the system packages.
	 */
	private void resetWhitelist()
	{
		// Get the system packages
		final List<String> systemPkgs = ServiceLocator.getPackageInspector().getSystemPackages();
		// Only entries added under our own admin package are handled; other admins' whitelists are
		// left untouched.
		final List<String> whitelist = getAdminEntries(
				appPolicy.getAppPackageNamesAllWhiteLists()
				);

		for (final String pkg : whitelist)
		{
			// Our own entry is removed without an enable call. Only system packages are re-enabled
			// after removal.
			if (pkg.equalsIgnoreCase("com.dcmglobal.client.testing"))
			{
				// Remove our own package from whitelist
				appPolicy.removeAppPackageNameFromWhiteList(pkg);
			}
			else if (systemPkgs.contains(pkg))
			{
				// Remove from whitelist, but enable the package
				appPolicy.removeAppPackageNameFromWhiteList(pkg);
				appPolicy.setEnableApplication(pkg);
			}
		}
	}//resetWhitelist()

	/**
	 * Returns installed packages, including system ones only when the flag is set, and never our
	 * own package. The bulk enable and disable loops therefore cannot act on this client. The
	 * removal requires the returned list to be mutable.
	 */
	private List<String> getPackageList(final boolean aIncludeSystemApps)
	{
		final List<String> list = ServiceLocator.getPackageInspector().getInstalledPackages(aIncludeSystemApps);
		list.remove("com.dcmglobal.client.testing");
		return list;
	}

	/**
	 * Returns the entries set by our own package, or an empty list if there are none.
	 */
	private List<String> getAdminEntries(final List<AppControlInfo> aList)
	{
		// The first AppControlInfo whose admin matches our package wins. A null input or no match
		// yields a new empty list, never null.
		List<String> entries = null;
		if (aList != null)
		{
			for (final AppControlInfo info : aList)
			{
				if (info.adminPackageName.equalsIgnoreCase("com.dcmglobal.client.testing"))
				{
					entries = info.entries;
					break;
				}
			}
		}

		if (entries == null)
			entries = new ArrayList<String>();

		return entries;
	}//getAdminEntries()

	/**
	 * Adds default list of applications to whitelist.
	 */
	private void addDefaultsToWhitelist()
	{
		final List<String> systemPkgs = ServiceLocator.getPackageInspector().getSystemPackages();

		// Get the current whitelist
		final List<String> whitelist = getAdminEntries(
				appPolicy.getAppPackageNamesAllWhiteLists()
				);

		// Packages already on the whitelist are skipped, so repeated calls add no duplicate
		// entries.
		for (final String pkg : systemPkgs)
		{
			if (!whitelist.contains(pkg))
			{
				// Enable it, too
				appPolicy.addAppPackageNameToWhiteList(pkg);
				appPolicy.setEnableApplication(pkg);
			}
		}
	}//addDefaultsToWhitelist()

	/**
	 * Uninstalls an application.
	 *
	 * @param aPackage package name
	 */
	@Override
	public boolean uninstallApplication(final String aPackage) throws ServiceException
	{
		FileLogger.verbose("SAFEApplicationService", "uninstallApplication(), aPackage=" + aPackage);

		if (appPolicy == null)
		{
			throw new ServiceException(
					ServiceException.ErrorCode.SERVICE_NOT_INITIALIZED,
					"Uninstalling application"
					);
		}

		if (TextUtils.isEmpty(aPackage))
		{
			throw new ServiceException(
					ServiceException.ErrorCode.INVALID_PARAMETERS,
					"Uninstalling application"
					);
		}

		try
		{
			// Uninstallation is allowed for the package first, so an earlier block on removing it
			// does not stop the uninstall.
			if (!appPolicy.getApplicationUninstallationEnabled(aPackage))
			{
				appPolicy.setApplicationUninstallationEnabled(aPackage);
			}

			final boolean result = appPolicy.uninstallApplication(aPackage, false);
			FileLogger.debug("SAFEApplicationService", "Uninstall successful: " + result);
			return result;
		}
		catch (final SecurityException e)
		{
			// Only SecurityException is mapped to SAFE_NOT_ENABLED; other runtime exceptions
			// propagate unchanged.
			FileLogger.warnThrowable("SAFEApplicationService", e);
			throw new ServiceException(
					ServiceException.ErrorCode.SAFE_NOT_ENABLED,
					"Uninstalling application"
					);
		}
	}//uninstallApplication()

	/**
	 * Set whitelist of applications
	 *
	 * @param aPackageNames packages to be allowed
	 * @throws ServiceException on error
	 */
	@Override
	public void whiteListApplications(final List<String> aPackageNames) throws ServiceException
	{
		FileLogger.verbose("SAFEApplicationService", "whiteListApplications(), aPackageNames="
				+ DeviceUtils.listToString(aPackageNames)
				);

		if (appPolicy == null)
		{
			throw new ServiceException(
					ServiceException.ErrorCode.SERVICE_NOT_INITIALIZED,
					"Whitelisting applications"
					);
		}

		// A null or empty list is rejected before any policy state is touched.
		if (aPackageNames == null || aPackageNames.isEmpty())
		{
			throw new ServiceException(
					ServiceException.ErrorCode.INVALID_PARAMETERS,
					"Whitelisting applications"
					);
		}

		assertNotSystemApps(aPackageNames);

		try
		{
			// Remove all current application enable/disable restrictions
			FileLogger.debug(
					"SAFEApplicationService",
					"Clearing current blacklist and disabling applications that are not currently whitelisted, because a new whitelist policy is being set"
					);

			// Order matters: our own blacklist entries are cleared, default system packages are
			// whitelisted, the disable pass runs, and the mode is switched last.
			// getWhiteListedPackages returns entries only while the mode is already 0. Example:
			// coming from mode 1, the whitelist read below is empty, so every installed non-system
			// package is disabled before the requested ones are enabled.
			for (final String pkg : getAdminEntries(appPolicy.getAppPackageNamesAllBlackLists()))
				appPolicy.removeAppPackageNameFromBlackList(pkg);

			// Always add some default system applications to whitelist
			addDefaultsToWhitelist();

			// Disable the applications not currently on the whitelist
			final List<String> whiteList = getWhiteListedPackages();
			// getWhiteListedPackages returns a new list each call, so removing from it here does
			// not change the device whitelist.
			whiteList.remove("com.dcmglobal.client.testing");

			for (final String pkg : getPackageList(false))
			{
				// Packages already on our whitelist while mode 0 is in effect are not disabled by
				// this pass.
				if (!whiteList.contains(pkg))
				{
					FileLogger.verbose("SAFEApplicationService", "Disabling application \"" + pkg + "\"");
					appPolicy.setDisableApplication(pkg);
				}
			}

			// Add the application to whitelist and enable them
			for (final String pkg : aPackageNames)
			{
				FileLogger.debug(
						"SAFEApplicationService",
						"Enabling application \"" + pkg + "\" because it's whitelisted"
						);

				// Adding and enabling come after the disable pass, so a requested package that the
				// pass just disabled ends up enabled.
				appPolicy.addAppPackageNameToWhiteList(pkg);
				appPolicy.setEnableApplication(pkg);
			}

			FileLogger.verbose("SAFEApplicationService", "Setting application installation mode to DISALLOW");
			// Mode 0, logged as DISALLOW, is the value getWhiteListedPackages tests for.
			appPolicy.setApplicationInstallationMode(0);
		}
		catch (final SecurityException e)
		{
			FileLogger.warnThrowable("SAFEApplicationService", e);
			throw new ServiceException(
					ServiceException.ErrorCode.SAFE_NOT_ENABLED,
					"Whitelisting applications"
					);
		}
	}//whiteListApplications()

	/**
	 * Returns the whitelisted packages that are not system packages. If the whitelist
	 * installation mode is not in effect, will return an empty list.
	 *
	 * @return list of packages
	 * @throws ServiceException on error
	 */
	@Override
	public List<String> getWhiteListedPackages() throws ServiceException
	{
		final List<String> packages = new ArrayList<String>();

		FileLogger.verbose("SAFEApplicationService", "getWhiteListedPackages()");

		try
		{
			// If we are whitelisting applications, add them to the list
			if (appPolicy.getApplicationInstallationMode() == 0)
			{
				// Filter out the system packages
				final PackageInspector store = ServiceLocator.getPackageInspector();

				for (final String pkg : getAdminEntries(appPolicy.getAppPackageNamesAllWhiteLists()))
				{
					if (!store.isSystemPackage(pkg))
						packages.add(pkg);
				}
			}

			return packages;
		}
		catch (final SecurityException e)
		{
			FileLogger.warnThrowable("SAFEApplicationService", e);
			throw new ServiceException(
					ServiceException.ErrorCode.SAFE_NOT_ENABLED,
					"Getting whitelisted applications"
					);
		}
	}//getWhiteListedPackages()

	/**
	 * Set blacklist of applications
	 *
	 * @param aPackageNames packages that are not allowed
	 * @throws ServiceException on error
	 */
	@Override
	public void blackListApplications(final List<String> aPackageNames) throws ServiceException
	{
		FileLogger.verbose("SAFEApplicationService", "blackListApplications(), aPackageNames="
				+ DeviceUtils.listToString(aPackageNames)
				);

		if (appPolicy == null)
		{
			throw new ServiceException(
					ServiceException.ErrorCode.SERVICE_NOT_INITIALIZED,
					"Blacklisting applications"
					);
		}

		if (aPackageNames == null || aPackageNames.isEmpty())
		{
			throw new ServiceException(
					ServiceException.ErrorCode.INVALID_PARAMETERS,
					"Blacklisting applications"
					);
		}

		assertNotSystemApps(aPackageNames);

		try
		{
			// Remove all current application enable/disable restrictions
			FileLogger.debug(
					"SAFEApplicationService",
					"Clearing current whitelist and enabling applications that are not currently blacklisted, because a new blacklist policy is being set"
					);

			// Our non-system whitelist entries are removed first. resetWhitelist then drops our
			// own package and the system entries and re-enables the system packages. The blacklist
			// is read before mode 1 is set, so coming from mode 0 it is empty and every installed
			// package is enabled before the new list is disabled.
			for (final String pkg : getWhiteListedPackages())
			{
				if (!"com.dcmglobal.client.testing".equals(pkg))
				{
					appPolicy.removeAppPackageNameFromWhiteList(pkg);
				}
			}

			// Reset the whitelist
			resetWhitelist();

			// Enable the applications not on the blacklist
			final List<String> blackList = getBlackListedPackages();

			for (final String pkg : getPackageList(false))
			{
				if (!blackList.contains(pkg))
				{
					FileLogger.verbose("SAFEApplicationService", "Enabling application \"" + pkg + "\"");
					appPolicy.setEnableApplication(pkg);
				}
			}

			// Add the application to blacklist and disable them
			for (final String pkg : aPackageNames)
			{
				FileLogger.debug(
						"SAFEApplicationService",
						"Disabling application \"" + pkg + "\" because it's blacklisted"
						);

				// Adding and disabling come after the enable pass, so listed packages end disabled
				// even if that pass enabled them.
				appPolicy.addAppPackageNameToBlackList(pkg);
				appPolicy.setDisableApplication(pkg);
			}

			FileLogger.verbose("SAFEApplicationService", "Setting application installation mode to ALLOW");
			appPolicy.setApplicationInstallationMode(1);
		}
		catch (final SecurityException e)
		{
			FileLogger.warnThrowable("SAFEApplicationService", e);
			throw new ServiceException(
					ServiceException.ErrorCode.SAFE_NOT_ENABLED,
					"Blacklisting applications"
					);
		}
	}//blackListApplications()

	/**
	 * Installs an application.
	 *
	 * @param aFilePath file system path
	 * @param aUseSDCard should the APK be stored in external storage
	 * @return true if installation succeeded, otherwise false
	 * @throws ServiceException on error
	 */
	@Override
	public boolean installApplication(final String aFilePath, final String aPackageName, final boolean aUseSDCard)
			throws ServiceException
	{
		FileLogger.verbose(
				"SAFEApplicationService",
				"installApplication(), aFilePath=" + aFilePath + ", aUseSDCard=" + aUseSDCard
				);

		if (appPolicy == null)
		{
			throw new ServiceException(
					ServiceException.ErrorCode.SERVICE_NOT_INITIALIZED,
					"Installing application"
					);
		}

		if (TextUtils.isEmpty(aFilePath) || TextUtils.isEmpty(aPackageName))
		{
			throw new ServiceException(
					ServiceException.ErrorCode.INVALID_PARAMETERS,
					"Installing application"
					);
		}

		final PackageInspector store = ServiceLocator.getPackageInspector();
		try
		{
			boolean result;
			// aPackageName decides only between update and fresh install; the APK itself is taken
			// from aFilePath. aUseSDCard applies only to a fresh install.
			if (store.isPackageInstalled(aPackageName, null))
			{
				FileLogger.debug(
						"SAFEApplicationService",
						"Updating existing application, packageName=" + aPackageName
						);

				result = appPolicy.updateApplication(aFilePath);
				FileLogger.debug("SAFEApplicationService", "Update successful: " + result);
			}
			else
			{
				FileLogger.debug(
						"SAFEApplicationService",
						"Installing new application, packageName=" + aPackageName
						);

				result = appPolicy.installApplication(aFilePath, aUseSDCard);
				FileLogger.debug("SAFEApplicationService", "Installation successful: " + result);
			}

			return result;
		}
		catch (final SecurityException e)
		{
			FileLogger.warnThrowable("SAFEApplicationService", e);
			throw new ServiceException(
					ServiceException.ErrorCode.SAFE_NOT_ENABLED,
					"Installing application"
					);
		}
	}//installApplication()

	/**
	 * Enables all applications that are not blacklisted, effectively removing the whitelist restriction.
	 *
	 * @throws ServiceException on error
	 */
	@Override
	public void clearWhitelist() throws ServiceException
	{
		FileLogger.verbose("SAFEApplicationService", "clearWhitelist()");

		if (appPolicy == null)
		{
			throw new ServiceException(
					ServiceException.ErrorCode.SERVICE_NOT_INITIALIZED,
					"Removing applications from whitelist"
					);
		}

		try
		{
			// Remove all whitelisted entries
			for (final String pkg : getWhiteListedPackages())
			{
				if (!"com.dcmglobal.client.testing".equals(pkg))
				{
					appPolicy.removeAppPackageNameFromWhiteList(pkg);
				}
			}

			// Reset the whitelist
			resetWhitelist();

			// Enable all packages that are not on blacklist
			final PackageInspector store = ServiceLocator.getPackageInspector();
			final List<String> blackList = getBlackListedPackages();

			for (final String pkg : getPackageList(false))
			{
				// System packages are skipped here; resetWhitelist has already enabled them. If
				// the mode was 0, the blacklist above is empty and every remaining package is
				// enabled.
				if (!store.isSystemPackage(pkg))
				{
					if (!blackList.contains(pkg))
					{
						FileLogger.verbose(
								"SAFEApplicationService",
								"Enabling application \"" + pkg + "\" because whitelists have been cleared"
								);

						appPolicy.setEnableApplication(pkg);
					}
					else
					{
						FileLogger.verbose(
								"SAFEApplicationService",
								"Disabling application \"" + pkg
								+ "\" because whitelists have been cleared but this application is part of the blacklist that is becoming active."
								);

						appPolicy.setDisableApplication(pkg);
					}
				}
			}

			// Set the mode to allow unlisted entries
			FileLogger.debug(
					"SAFEApplicationService",
					"Whitelist was cleared, setting application installation mode to ALLOW"
					);
			// Mode 1, logged as ALLOW, is set last so the blacklist read above reflects the mode
			// that was in effect before.
			appPolicy.setApplicationInstallationMode(1);
		}
		catch (final SecurityException e)
		{
			FileLogger.warnThrowable("SAFEApplicationService", e);
			throw new ServiceException(
					ServiceException.ErrorCode.SAFE_NOT_ENABLED,
					"Removing applications from whitelist"
					);
		}
	}//clearWhitelist()

	/**
	 * Gets applications the force stop of which is denied
	 *
	 * @return List of {@link String}.
	 */
	@Override
	public List<String> getDenyForceStopPackages() throws ServiceException
	{
		FileLogger.verbose("SAFEApplicationService", "getDenyForceStopPackages()");

		// Call KNOX SDK method
		try
		{
			// Our own package is filtered out of the returned list. This requires the list from
			// the policy call to be mutable.
			final List<String> list = appPolicy.getPackagesFromForceStopBlackList();
			if (list == null)
				return new ArrayList<String>();
			list.remove("com.dcmglobal.client.testing");
			return list;
		}
		catch (final SecurityException e)
		{
			FileLogger.warnThrowable("SAFEApplicationService", e);
			throw new ServiceException(
					ServiceException.ErrorCode.SAFE_NOT_ENABLED,
					"Getting force stop denied applications"
					);
		}
	}//getDenyForceStopPackages()

	/**
	 * Ensure that the necessary runtime permissions have been explicitly granted.
	 *
	 * @return false if granting the permissions failed, otherwise true
	 */
	@Override
	public boolean grantRuntimePermissions(final List<String> aPermissions)
	{
		boolean result = true;

		try
		{
			// Below level 19 nothing is attempted and true is returned. A Throwable escaping the
			// outer block is only logged, and result stays true. Only a non-zero result or an
			// Exception from the grant call yields false.
			if (EnterpriseDeviceManager.getAPILevel() >= 19)
			{
				// Get our application's identity
				final AppIdentity id = new AppIdentity(context.getPackageName(), null);
				FileLogger.debug(
						"SAFEApplicationService",
						"Granting runtime permissions using KNOX: " + TextUtils.join(", ", aPermissions)
						);

				// Grant the permissions to ourself
				try
				{
					final int mdmResult = appPolicy.applyRuntimePermissions(
							id,
							aPermissions,
							1
							);

					// Zero is treated as success and returns true at once; any other value is
					// logged and falls through to false.
					if (mdmResult == 0)
					{
						FileLogger.debug("SAFEApplicationService", "Granted runtime permissions successfully");
						return result;
					}
					else
						FileLogger.error("SAFEApplicationService", "Failed to grant runtime permissions to self");
				}
				catch (final Exception e)
				{
					FileLogger.errorWithThrowable(
							"SAFEApplicationService",
							e,
							"Failed to grant runtime permissions to self"
							);
				}

				result = false;
			}
		}
		catch (final Throwable e)
		{
			FileLogger.warn(
					"SAFEApplicationService",
					"Device does not support Samsung's KNOX SDK version 2.6"
					);
		}

		return result;
	}//grantRuntimePermissions()

	/**
	 * Removes blacklist.
	 *
	 * @throws ServiceException on error
	 */
	@Override
	public void clearBlacklist() throws ServiceException
	{
		FileLogger.verbose("SAFEApplicationService", "clearBlacklist()");

		if (appPolicy == null)
		{
			throw new ServiceException(
					ServiceException.ErrorCode.SERVICE_NOT_INITIALIZED,
					"Removing applications from blacklist"
					);
		}

		try
		{
			// Remove all blacklisted entries
			for (final String pkg : getAdminEntries(appPolicy.getAppPackageNamesAllBlackLists()))
			{
				appPolicy.removeAppPackageNameFromBlackList(pkg);
			}

			// Enable or disable the applications depending on the whitelist
			final PackageInspector store = ServiceLocator.getPackageInspector();
			final List<String> whiteList = getWhiteListedPackages();
			whiteList.remove("com.dcmglobal.client.testing");

			for (final String pkg : getPackageList(false))
			{
				if (!store.isSystemPackage(pkg))
				{
					// The whitelist was read after our blacklist entries were removed. An empty
					// whitelist, which includes any mode other than 0, enables every non-system
					// package. Example: whitelist {a}, installed {a, b}: b is disabled, a is
					// enabled, and the mode becomes 0.
					if (!whiteList.isEmpty() && !whiteList.contains(pkg))
					{
						FileLogger.verbose(
								"SAFEApplicationService",
								"Disabling application \"" + pkg
								+ "\" because blacklists have been cleared but this application is not part of the whitelist that is becoming active."
								);

						appPolicy.setDisableApplication(pkg);
					}
					else
					{
						FileLogger.verbose(
								"SAFEApplicationService",
								"Enabling application \"" + pkg + "\" because blacklists have been cleared"
								);

						appPolicy.setEnableApplication(pkg);
					}
				}
			}

			// Reset the whitelist
			resetWhitelist();

			// If a whitelist remains, add default entries to it and use the whitelist mode (0),
			// otherwise allow application installations (1)
			if (!whiteList.isEmpty())
				addDefaultsToWhitelist();

			// The mode follows the whitelist captured above, not the one left after
			// resetWhitelist. When entries remain, the defaults were re-added so system packages
			// stay allowed under mode 0.
			appPolicy.setApplicationInstallationMode(
					whiteList.isEmpty() ? 1 : 0
					);
		}
		catch (final SecurityException e)
		{
			FileLogger.warnThrowable("SAFEApplicationService", e);
			throw new ServiceException(
					ServiceException.ErrorCode.SAFE_NOT_ENABLED,
					"Removing applications from blacklist"
					);
		}
	}//clearBlacklist()

	/**
	 * Removes a package from the list of blacklisted packages
	 *
	 * @param aPackageName package name
	 * @throws ServiceException on error
	 */
	@Override
	public void removeApplicationFromBlacklist(final String aPackageName) throws ServiceException
	{
		FileLogger.verbose(
				"SAFEApplicationService",
				"removeApplicationFromBlacklist(), aPackageName=" + aPackageName
				);

		if (appPolicy == null)
		{
			throw new ServiceException(
					ServiceException.ErrorCode.SERVICE_NOT_INITIALIZED,
					"Removing applications from blacklist"
					);
		}

		if (TextUtils.isEmpty(aPackageName))
		{
			throw new ServiceException(
					ServiceException.ErrorCode.INVALID_PARAMETERS,
					"Removing applications from blacklist"
					);
		}

		// Never touch system applications
		if (ServiceLocator.getPackageInspector().isSystemPackage(aPackageName))
			return;

		try
		{
			// Remove blacklist entry
			FileLogger.debug(
					"SAFEApplicationService",
					"Removing application \"" + aPackageName + "\" from blacklist"
					);
			// The package is enabled at once, whether or not a whitelist is in effect.
			appPolicy.removeAppPackageNameFromBlackList(aPackageName);
			appPolicy.setEnableApplication(aPackageName);

			final List<String> whiteList = getWhiteListedPackages();
			whiteList.remove("com.dcmglobal.client.testing");

			// Check if there are any blacklist entries that remain
			if (getBlackListedPackages().isEmpty())
			{
				// When the blacklist empties but a whitelist remains, every package not on it is
				// disabled and mode 0 is set. When both are empty, only resetWhitelist runs and
				// the mode is left as it was.
				if (!whiteList.isEmpty())
				{
					// Blacklist is now empty, but whitelist has applications. Switch to DISALLOW mode.
					FileLogger.debug(
							"SAFEApplicationService",
							"Blacklist is now empty, but whitelist contains applications. Setting application installation mode to DISALLOW."
							);

					for (final String pkg : getPackageList(false))
					{
						if (!whiteList.contains(pkg))
						{
							FileLogger.verbose(
									"SAFEApplicationService",
									"Disabling application \"" + pkg + "\""
									);

							appPolicy.setDisableApplication(pkg);
						}
					}

					appPolicy.setApplicationInstallationMode(
							0
							);
				}
				else
				{
					// Blacklist and whitelist are now empty
					resetWhitelist();
				}
			}
		}
		catch (final SecurityException e)
		{
			FileLogger.warnThrowable("SAFEApplicationService", e);
			throw new ServiceException(
					ServiceException.ErrorCode.SAFE_NOT_ENABLED,
					"Removing applications from blacklist"
					);
		}
	}//removeApplicationFromBlacklist()

	/**
	 * Changes the force close denied status of a package.
	 * If the current status matches the required status, method will return
	 * without actually doing anything.
	 *
	 * @param aDenied is the force close of package denied
	 * @param aPackageName package name
	 * @throws ServiceException on error
	 */
	@Override
	public void setForceCloseDenied(final boolean aDenied, final String aPackageName)
			throws ServiceException
	{
		if (aPackageName == null)
		{
			FileLogger.warn("SAFEApplicationService", "setForceCloseDenied(), package name null");
			return;
		}

		FileLogger.debug(
				"SAFEApplicationService",
				"setForceCloseDenied(), aDenied=" + aDenied + ", aPackageName=" + aPackageName
				);

		try
		{
			// A null list counts as empty. The policy is changed only when the current state
			// differs from the requested one, so repeating a call is a no-op.
			final List<String> list = appPolicy.getPackagesFromForceStopBlackList();

			if (aDenied && (list == null || !list.contains(aPackageName)))
			{
				FileLogger.debug(
						"SAFEApplicationService",
						"setForceCloseDenied(), force close not currently blocked, so block it"
						);

				// Arrays.asList gives a fixed-size one-element list for the single package.
				appPolicy.addPackagesToForceStopBlackList(Arrays.asList(aPackageName));
			}
			else if (!aDenied && list != null && list.contains(aPackageName))
			{
				FileLogger.debug(
						"SAFEApplicationService",
						"setForceCloseDenied(), force close currently blocked, so unblock it"
						);

				appPolicy.removePackagesFromForceStopBlackList(Arrays.asList(aPackageName));
			}
			else
			{
				FileLogger.debug(
						"SAFEApplicationService",
						"setForceCloseDenied(), force close denied for package " + aPackageName
						+ " already " + aDenied + ", no changes needed"
						);
			}
		}
		catch (final SecurityException e)
		{
			FileLogger.warnThrowable("SAFEApplicationService", e);
			throw new ServiceException(
					ServiceException.ErrorCode.SAFE_NOT_ENABLED,
					"Changing force close denied state"
					);
		}
	}//setForceCloseDenied()

	/**
	 * Removes a package from the list of whitelisted packages
	 *
	 * @param aPackageName package name
	 * @throws ServiceException on error
	 */
	@Override
	public void removeApplicationFromWhitelist(final String aPackageName) throws ServiceException
	{
		FileLogger.verbose(
				"SAFEApplicationService",
				"removeApplicationFromWhitelist(), aPackageName=" + aPackageName
				);

		if (appPolicy == null)
		{
			throw new ServiceException(
					ServiceException.ErrorCode.SERVICE_NOT_INITIALIZED,
					"Removing applications from whitelist"
					);
		}

		if (TextUtils.isEmpty(aPackageName))
		{
			throw new ServiceException(
					ServiceException.ErrorCode.INVALID_PARAMETERS,
					"Removing applications from whitelist"
					);
		}

		// Never disable system applications
		if (ServiceLocator.getPackageInspector().isSystemPackage(aPackageName))
			return;

		try
		{
			// Application whitelist
			FileLogger.debug(
					"SAFEApplicationService",
					"Removing application \"" + aPackageName + "\" from whitelist"
					);
			// getWhiteListedPackages filters out system entries, so "empty" means no non-system
			// entries remain, or the mode is not 0.
			appPolicy.removeAppPackageNameFromWhiteList(aPackageName);

			final List<String> whiteList = getWhiteListedPackages();
			whiteList.remove("com.dcmglobal.client.testing");

			// Check if we have empty whitelist
			if (whiteList.isEmpty())
			{
				// Whitelist is now empty, switch to ALLOW mode
				resetWhitelist();

				FileLogger.debug(
						"SAFEApplicationService",
						"Whitelist is now empty, setting application installation mode to ALLOW"
						);

				// The mode is still 0 at this point, so this list is always empty. Every installed
				// package except our own is enabled before mode 1 is set.
				final List<String> blackList = getBlackListedPackages();

				for (final String pkg : getPackageList(false))
				{
					if (!blackList.contains(pkg))
					{
						FileLogger.verbose(
								"SAFEApplicationService",
								"Enabling application \"" + pkg + "\""
								);

						appPolicy.setEnableApplication(pkg);
					}
				}

				appPolicy.setApplicationInstallationMode(
						1
						);
			}
			else
			{
				// Disable the application because it's no longer whitelisted
				appPolicy.setDisableApplication(aPackageName);
			}
		}
		catch (final SecurityException e)
		{
			FileLogger.warnThrowable("SAFEApplicationService", e);
			throw new ServiceException(
					ServiceException.ErrorCode.SAFE_NOT_ENABLED,
					"Removing applications from whitelist"
					);
		}
	}//removeApplicationFromWhitelist()

	/**
	 * Returns a list of applications that should be blacklisted
	 *
	 * @return list of packages
	 * @throws ServiceException on error
	 */
	@Override
	public List<String> getBlackListedPackages() throws ServiceException
	{
		final List<String> packages = new ArrayList<String>();

		FileLogger.verbose("SAFEApplicationService", "getBlackListedPackages()");

		try
		{
			// If blacklisting is active, return the blacklisted apps
			if (appPolicy.getApplicationInstallationMode() == 1)
			{
				// Only our own admin's blacklist entries are returned, and only while mode 1 is in
				// effect.
				return getAdminEntries(appPolicy.getAppPackageNamesAllBlackLists());
			}

			return packages;
		}
		catch (final SecurityException e)
		{
			FileLogger.warnThrowable("SAFEApplicationService", e);
			throw new ServiceException(
					ServiceException.ErrorCode.SAFE_NOT_ENABLED,
					"Getting blacklisted applications"
					);
		}
	}//getBlackListedPackages()

	/**
	 * Changes the admin removal denied status of a package.
	 * If the current status matches the required status, method will return
	 * without actually doing anything.
	 *
	 * @param aDenied is the admin removal of package denied
	 * @param aPackageName package name
	 * @throws ServiceException on error
	 */
	@Override
	public void setAdminRemovalDenied(final boolean aDenied, final String aPackageName)
			throws ServiceException
	{

		if (aPackageName == null)
		{
			FileLogger.warn("SAFEApplicationService", "setAdminRemovalDenied(), package name null");
			return;
		}

		FileLogger.debug(
				"SAFEApplicationService",
				"setAdminRemovalDenied(), aDenied=" + aDenied + ", aPackageName=" + aPackageName
				);

		try
		{

			// Removable is the inverse of denied. The state is read again in the else-if branch
			// rather than cached.
			if (aDenied && deviceManager.getAdminRemovable(aPackageName))
			{
				FileLogger.debug(
						"SAFEApplicationService",
						"setAdminRemovalDenied(), admin removal not currently denied, so deny it"
						);

				deviceManager.setAdminRemovable(false, aPackageName);

			}
			else if (!aDenied && !deviceManager.getAdminRemovable(aPackageName))
			{
				FileLogger.debug(
						"SAFEApplicationService",
						"setAdminRemovalDenied(), admin removal currently denied, so allow it"
						);

				deviceManager.setAdminRemovable(true, aPackageName);

			}
			else
			{
				FileLogger.debug(
						"SAFEApplicationService",
						"setAdminRemovalDenied(), admin removal denied for package " + aPackageName
						+ " already " + aDenied + ", no changes needed"
						);
			}

		}
		catch (final SecurityException e)
		{
			FileLogger.warnThrowable("SAFEApplicationService", e);
			throw new ServiceException(
					ServiceException.ErrorCode.SAFE_NOT_ENABLED,
					"Changing admin removal applications denied state"
					);
		}
	}//setAdminRemovalDenied()

	/**
	 * Gets applications the removal of which is denied.
	 *
	 * This method reads the denied packages from the database, enumerates the admin
	 * applications and denies their removal if they are listed in the database. In the end
	 * it returns the admin package names, except our own, the removal of which is denied.
	 *
	 * @return List of {@link String}.
	 */
	@Override
	public List<String> getAdminRemovalDeniedPackages() throws ServiceException
	{
		final List<String> list = new ArrayList<String>();
		final List<String> deniedList = new ArrayList<String>();
		// The database is closed in the finally block even if loading or the admin sync throws.
		final ProfileStore database = DatabaseFactory.createAppRestrictionDatabase(context);

		// Get list of package admin removal denied packages from database
		try
		{
			final List<PackageRestrictionRecord> recs = database.loadByQuery(
					PackageListMode.DENY_ADMIN_REMOVAL_APPLICATIONS
					);

			// Only records stored under DENY_ADMIN_REMOVAL_APPLICATIONS are collected.
			for (final PackageRestrictionRecord rec : recs)
				deniedList.add(rec.getPackageName());

			// Sync the list against real admin packages
			for (final String packageName : PolicyControllerFactory.createDeviceAdminPolicy(context).getActiveAdminPackages())
			{
				// Admin package name is denied, set restriction
				if (deniedList.contains(packageName))
					setAdminRemovalDenied(true, packageName);

				// Skip our own package
				if ("com.dcmglobal.client.testing".equalsIgnoreCase(packageName))
					continue;

				// Check system status
				if (!deviceManager.getAdminRemovable(packageName))
					list.add(packageName);
			}
		}
		finally
		{
			// Close database
			database.close();
		}

		return list;
	}//getAdminRemovalDeniedPackages()

}//class ApplicationServiceImpl
