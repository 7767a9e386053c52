/*
 * Builds the WiFi facade and a handler on it; the facade is null when the system service is
 * missing.
 */
package wifi;

import android.content.Context;

public abstract class WifiFactory {

    public static WifiManagerFacade createWifiManager(Context context) {
        WifiManagerImpl manager = new WifiManagerImpl(context);
        return manager.isAvailable() ? manager : null;
    }

    public static NetworkHandler createNetworkHandler(Context context) {
        // When the service is missing, the null manager makes WifiNetworkHandler throw
        // IllegalArgumentException.
        return new WifiNetworkHandler(context, createWifiManager(context));
    }
}
