package app.inventory;

import device.management.Inventory;

/** An inventory task is used to collect specific data about the system. */
public interface InventoryTask {

    /**
     * Collects the data specific to this task and adds it to the given inventory
     * @param inventory to populate with the collected data
     */
    void collect(Inventory inventory);
}
