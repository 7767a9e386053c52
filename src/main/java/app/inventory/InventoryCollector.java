package app.inventory;

import device.management.Inventory;

/**
 * An inventory collector is used to collect data about the current state
 * of the system and accumulates it into an inventory object.
 */

public interface InventoryCollector {

    /**
     * May return null. DefaultInventoryCollector does so before registration.
     */
    Inventory collect();
}
