package app.inventory;

import android.content.Context;

import app.model.DeviceUtils;
import app.model.ManagementMode;
import app.model.ProvisioningException;
import app.model.RestrictionType;
import app.model.ServiceLocator;
import app.model.UserRestriction;
import device.management.Inventory;
import device.policy.PolicyException;
import app.policy2.PolicyManager;
import logging.FileLogger;
import safe.application.KnoxActivator;
import safe.application.RestrictionsManager;
import safe.application.ServiceException;

/**
 * Reports the state of every Android user restriction (as device or profile owner) and, where SAFE
 * is available, of every Knox restriction.
 */
final class RestrictionsInventoryTask implements InventoryTask {
  private static final String TAG = "RestrictionsInventoryTask";

  private final Context context;

  public RestrictionsInventoryTask(Context context) {
    this.context = context;
  }

  @Override
  public void collect(final Inventory report) {
    FileLogger.debug(TAG, "Starting restrictions inventory collection...");

    // User restrictions can only be read by a device or profile owner.
    if (!ManagementMode.NORMAL.equals(DeviceUtils.getManagementType(context))) {
      try {
        final PolicyManager policyManager = ServiceLocator.getPolicyManager();
        for (UserRestriction restriction : UserRestriction.values()) {
          if (restriction == UserRestriction.UNKNOWN) {
            continue;
          }
          try {
            report.addRestriction(restriction, policyManager.getRestriction(restriction));
          } catch (PolicyException e) {
            FileLogger.warnWithThrowable(TAG, e, "Failed to read restriction " + restriction);
          }
        }
      } catch (ProvisioningException e) {
        FileLogger.warnWithThrowable(TAG, e, "Failed to read user restrictions");
      }
    }

    if (KnoxActivator.isKnoxAvailable()) {
      try {
        final RestrictionsManager restrictionsManager = KnoxActivator.getRestrictionsManager();
        for (RestrictionType restriction : RestrictionType.values()) {
          if (restriction != RestrictionType.UNKNOWN) {
            report.addRestriction(restriction, restrictionsManager.getRestrictionState(restriction));
          }
        }
      } catch (ProvisioningException e) {
        FileLogger.debug(TAG, "Failed to read Knox restrictions. Device does not support SAFE.");
      } catch (ServiceException e) {
        FileLogger.debug(TAG, "Failed to read Knox restrictions. SAFE is disabled.");
      }
    }

    FileLogger.debug(TAG, "...finished restrictions inventory collection");
  }
}
