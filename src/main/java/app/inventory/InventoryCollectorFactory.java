package app.inventory;

import android.content.Context;

/** Creates an inventory data collector for the current operating system. */
public abstract class InventoryCollectorFactory {

    /**
     * Always returns a new collector. A null context throws IllegalArgumentException.
     */
    public static InventoryCollector create(Context context) {
        return new DefaultInventoryCollector(context);
    }
}
