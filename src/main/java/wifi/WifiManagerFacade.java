package wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiNetworkSuggestion;

import java.util.List;

/**
 * Facade over the WiFi management functions of {@link android.net.wifi.WifiManager}.
 */
public interface WifiManagerFacade {

    /**
     * Enables the network with the given network ID.
     *
     * @param aNetworkId The network ID of the network.
     * @param aDisableOthers If true, disable all other networks.
     * @return True on success, false otherwise.
     */
    boolean enableNetwork(int aNetworkId, boolean aDisableOthers);

    /**
     * Adds a new network, or if a configuration for a network with the same SSID already exists,
     * the configuration is updated.
     *
     * @param configuration Configuration of the network the client wants to connect to.
     * @return network ID of the added/updated network, -1 if failure occurred.
     */
    int addNetwork(WifiConfiguration configuration);

    /**
     * Removes the WiFi configuration for the network with the provided network ID.
     * @param aNetworkId ID of the network the user wants to disconnect from.
     * @return True if the network was disconnected from. False otherwise.
     */
    boolean removeNetwork(int aNetworkId);

    /**
     * Get the current configured WiFi network configurations.
     *
     * @return list of the configured WiFi networks
     */
    List getConfiguredNetworks();

    /**
     * Get the MAC address of the active WiFi connection
     *
     * @return the WiFi MAC or null if it is disabled
     */
    String getMacAddress();

    /**
     * Is the device's WiFi disabled
     *
     * @return true if the devices WiFi is disabled
     */
    boolean isWifiDisabled();

    /**
     * Removes the WiFi network suggestion for the network with provided SSID.
     *
     * @param aSsid SSID of the network the user wants to disconnect from.
     * @return True if the network was disconnected from. False otherwise.
     */
    boolean removeNetworkSuggestion(String aSsid);

    /**
     * Enable/Disable WiFi connection
     * @param aEnabled true to enable WiFi connection false to disable
     * @return true if the WiFi connection was enabled, false otherwise
     */
    boolean setWifiEnabled(boolean aEnabled);

    /**
     * Get information about whether wifi hotspot is enabled on the device.
     *
     * @return true if the wifi hotspot is enabled and false otherwise.
     * @throws WifiException if the query has failed
     */
    boolean isWifiApEnabled() throws WifiException;

    /**
     * Save the WiFi manager configuration
     *
     * @return true if the configuration was saved successfully
     */
    boolean saveConfiguration();

    /**
     * Adds a WiFi network suggestion for a new network or updates the existing suggestion.
     *
     * @param aNetworkSuggestion peer network suggestion to be added.
     * @return True on success, false on failure.
     */
    boolean addNetworkSuggestion(WifiNetworkSuggestion aNetworkSuggestion);
}
