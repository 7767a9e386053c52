/*
 * Reads the Exchange accounts known to the Knox Exchange account manager and adds each one's email
 * address and account name to the inventory.
 */
package app.inventory;

import java.util.List;

import app.data.SyncSettings;
import app.model.ProvisioningException;
import device.management.Inventory;
import logging.FileLogger;
import safe.application.KnoxActivator;
import safe.application.ServiceException;

/** Collects Mail for Exchange account inventory information. */
final class ExchangeAccountInventoryTask implements InventoryTask {

    private final static String TAG = "ExchangeAccountInventoryTask";

    @Override
    public void collect(Inventory inventory) {
        FileLogger.debug(TAG, "Starting Exchange account inventory collection...");
        try {
            List<SyncSettings> syncSettings = KnoxActivator.getExchangeAccountManager().getAccounts();
            // Each account becomes one inventory entry; an empty list adds nothing.
            for (SyncSettings setting : syncSettings) {
                inventory.addExchangeAccount(setting.getEmail(), setting.getAccountName());
            }
        } catch (ProvisioningException e) {
            // Exchange Account provisioning is not enabled.
        } catch (ServiceException e) {
            // The exception is only logged and the task returns normally, so the remaining
            // inventory tasks still run.
            FileLogger.warnWithThrowable(TAG, e, "Failed to gather Exchange account inventory");
        }
        FileLogger.debug(TAG, "...finished Exchange account inventory collection");
    }
}
