/*
 * Reads the package restriction lists from the SAFE application policy manager and adds each
 * non-empty list to the report under its list mode. The whitelist takes precedence: the blacklist
 * is read only when the whitelist is empty. The force-stop and admin-removal lists are read
 * afterwards in either case. A ProvisioningException from any step ends collection silently and a
 * ServiceException ends it with a warning, so lists not yet reached are left out.
 */
package app.inventory;

import java.util.List;

import app.model.PackageListMode;
import app.model.ProvisioningException;
import device.management.Inventory;
import logging.FileLogger;
import safe.application.AppPolicyManager;
import safe.application.KnoxActivator;
import safe.application.ServiceException;

final class ApplicationRestrictionInventoryTask implements InventoryTask {
  private static final String TAG = "ApplicationRestrictionInventoryTask";

  @Override
  public void collect(final Inventory report) {
    FileLogger.debug(TAG, "Starting application restriction inventory collection...");

    AppPolicyManager appPolicyManager;
    List<String> restrictions;
    try {

      appPolicyManager = KnoxActivator.getAppPolicyManager();
      // whitelist
      restrictions = appPolicyManager.getWhiteListedPackages();
      // One fixed testing package is dropped from the whitelist before the emptiness check. A
      // whitelist holding only that package therefore counts as empty, and the blacklist is read
      // instead.
      if (restrictions.contains("com.dcmglobal.client.testing")){
          restrictions.remove("com.dcmglobal.client.testing");
      }
      if (!restrictions.isEmpty()) {
        report.addApplicationRestrictions(restrictions, PackageListMode.WHITELIST);
      } else {
        // blacklist
        restrictions = appPolicyManager.getBlackListedPackages();
        if (!restrictions.isEmpty()) {
          report.addApplicationRestrictions(restrictions, PackageListMode.BLACKLIST);
        }
      }

      // deny force stop
      restrictions = appPolicyManager.getDenyForceStopPackages();
      if (!restrictions.isEmpty()) {
        report.addApplicationRestrictions(restrictions, PackageListMode.DENY_FORCE_STOP);
      }

      // deny admin removal
      restrictions = appPolicyManager.getAdminRemovalDeniedPackages();
      if (!restrictions.isEmpty()) {
        report.addApplicationRestrictions(restrictions,
            PackageListMode.DENY_ADMIN_REMOVAL_APPLICATIONS);
      }
    } catch (final ProvisioningException e) {
      // Device does not support SAFE, so there are no restrictions to collect
    } catch (final ServiceException e) {
      FileLogger.warnWithThrowable(TAG, e, "Failed to gather application restriction inventory");
    }

    FileLogger.debug(TAG, "...finished application restriction inventory collection");
  }
}
