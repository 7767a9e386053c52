package wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.model.DeviceUtils;
import logging.FileLogger;

/**
 * Thin wrapper over the system WifiManager. isWifiDisabled and setWifiEnabled can block the
 * calling thread for about 3 s while polling.
 */
class WifiManagerImpl implements WifiManagerFacade {
    private final WifiManager wifiManager;

    public WifiManagerImpl(Context context) {
        // Uses the application context so the service is not bound to a short-lived component
        // context.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public boolean enableNetwork(int aNetworkId, boolean aDisableOthers) {
        return wifiManager.enableNetwork(aNetworkId, aDisableOthers);
    }

    @Override
    public int addNetwork(WifiConfiguration aConfiguration) {
        return wifiManager.addNetwork(aConfiguration);
    }

    @Override
    public boolean removeNetwork(int aNetworkId) {
        return wifiManager.removeNetwork(aNetworkId);
    }

    /**
     * Get the current configured WiFi network configurations.
     *
     * @return list of the configured WiFi networks
     */
    @Override
    public List getConfiguredNetworks() {
        FileLogger.verbose("ARMWifiManager","getConfiguredNetworks()");

        // When WiFi is off the result is an empty list, never null.
        List<WifiConfiguration> rc = new ArrayList<>();
        if (isWifiDisabled()) {
            // Can't get list of configurations
            FileLogger.debug("ARMWifiManager","WiFi is disabled, can't get list of configured networks");
            return rc;
        }

        // Get the WiFi configurations
        List<WifiConfiguration> configured = wifiManager.getConfiguredNetworks();
        if (configured != null) {
            rc.addAll(configured);
        }

        // Get the SSIDs
        List<String> ssids = new ArrayList<>();
        for (WifiConfiguration conf : rc) {
            ssids.add(conf.SSID);
        }
        FileLogger.debug("ARMWifiManager","getConfiguredNetworks() found the following WiFi configurations: " + DeviceUtils.listToString(ssids));

        // Mark the configuration of the currently connected network
        int activeNetworkId = wifiManager.getConnectionInfo().getNetworkId();
        // Sets status on the returned configuration objects. Only the entry whose id matches the
        // connected network becomes CURRENT. With no connection the id is -1, so no entry matches.
        for (WifiConfiguration conf : rc) {
            // Set the WiFi to CURRENT if it is currently active
            if (conf.networkId == activeNetworkId) {
                conf.status = WifiConfiguration.Status.CURRENT;
            }
        }
        return rc;
    }

    /**
     * Get the MAC address of the active WiFi connection
     *
     * @return the WiFi MAC or null if it is disabled
     */
    @Override
    public String getMacAddress() {
        FileLogger.verbose("ARMWifiManager","getMACAddress()");

        String rc = null;
        if (isWifiDisabled()) {
            // Can't get the MAC address
            FileLogger.debug("ARMWifiManager","WiFi is disabled, can't get MAC address");
            return rc;
        }

        // Get the connection info
        rc = wifiManager.getConnectionInfo().getMacAddress();

        return rc;
    }

    /**
     * Is the device's WiFi disabled
     *
     * @return true if the devices WiFi is disabled
     */
    @Override
    public boolean isWifiDisabled() {
        // Get the WiFi state - this may return TRANSITION states if the WiFi is toggling
        int state = wifiManager.getWifiState();

        // Wait until WiFi is not toggling states
        int attemptsRemaining = 12;
        // Polls at most 12 times at 250 ms, about 3 s, only while the state is ENABLING or
        // DISABLING. An interrupt is logged, the interrupt flag is kept and polling stops.
        while (((state == WifiManager.WIFI_STATE_ENABLING) || (state == WifiManager.WIFI_STATE_DISABLING))
              && (attemptsRemaining-- > 0)) {
            try {
                Thread.sleep(250);
                state = wifiManager.getWifiState();
            } catch (InterruptedException e) {
                FileLogger.warnThrowable("ARMWifiManager", e);
                Thread.currentThread().interrupt();
                break;
            }
        }

        FileLogger.verbose("ARMWifiManager","isDisabled(), state=" + state);
        // Only DISABLED counts. A state still ENABLING or DISABLING after the timeout reports as
        // not disabled.
        return (state == WifiManager.WIFI_STATE_DISABLED);
    }

    /**
     * Removes the WiFi network suggestion for the network with provided SSID.
     * @param aSsid SSID of the network the user wants to disconnect from.
     * @return True if the network was disconnected from. False otherwise.
     */
    @Override
    public boolean removeNetworkSuggestion(String aSsid) {
        FileLogger.debug("ARMWifiManager","removeNetworkSuggestion(), aSsid = " + aSsid);

        // The suggestion carries only the SSID, and it is passed in a one-element list.
        WifiNetworkSuggestion suggestion = WifiSuggestionBuilders.newSuggestionBuilder()
                .setSsid(aSsid).build();
        List<WifiNetworkSuggestion> suggestions = new ArrayList<>();
        suggestions.add(suggestion);
        int status = wifiManager.removeNetworkSuggestions(suggestions);

        FileLogger.debug("ARMWifiManager","removeNetworkSuggestion(), WiFiManager.removeNetworkSuggestions(): " + status);

        return status == WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS;
    }

    /**
     * Enable / Disable the devices WiFi
     *
     * @param aEnabled true to enable the WiFi, false to disable
     * @return true if the WiFi was successfully enabled / disabled
     */
    @Override
    public boolean setWifiEnabled(boolean aEnabled) {
        FileLogger.verbose("ARMWifiManager","setWifiState(), aEnabled=" + aEnabled);
        boolean wifiToggled = false;

        // On Android versions which support setWifiEnabled(), call it
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // Q corresponds to v29, prevent using the deprecated API
            wifiToggled = wifiManager.setWifiEnabled(aEnabled);
        } else {
            // On devices where setWifiEnabled() is not supported, return true
            return true;
        }

        // Waits up to 12 × 250 ms, about 3 s, for the requested state.
        int attemptsRemaining = 12;
        if (wifiToggled) {
            // Wait until WiFi state was changed successfully
            int state = wifiManager.getWifiState();
            // Polls until the state equals the target. Transitional states keep the loop going
            // until attempts run out.
            while (((aEnabled && (state != WifiManager.WIFI_STATE_ENABLED)) || (!aEnabled && (state != WifiManager.WIFI_STATE_DISABLED)))
                  && (attemptsRemaining-- > 0)) {
                try {
                    Thread.sleep(250);
                    state = wifiManager.getWifiState();
                } catch (InterruptedException e) {
                    FileLogger.warnThrowable("ARMWifiManager", e);
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            // Check that the WiFi state was changed successfully
            if ((aEnabled && (state == WifiManager.WIFI_STATE_ENABLED))
                    || (!aEnabled && (state == WifiManager.WIFI_STATE_DISABLED))) {
                return true;
            }
        }
        // Reached when the platform refused the toggle or the target state was not reached in
        // time.
        return false;
    }

    /**
     * Get information about whether wifi hotspot is enabled on the device.
     *
     * @return true if the wifi hotspot is enabled and false otherwise
     * @throws WifiException if the query has failed
     */
    @Override
    public boolean isWifiApEnabled() throws WifiException {
        Method isWifiApEnabledMethod = null;
        try {
            // Calls isWifiApEnabled by reflection. Any failure (method not found, access denied,
            // invocation error) becomes UNKNOWN_ERROR, and the cause is not attached.
            isWifiApEnabledMethod = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
            isWifiApEnabledMethod.setAccessible(true);
            return (boolean) isWifiApEnabledMethod.invoke(wifiManager);
        } catch (Exception e) {
            FileLogger.warn("ARMWifiManager","Failed to query WiFi hotspot state");
            throw new WifiException(WifiException.ErrorCode.UNKNOWN_ERROR);
        }
    }

    /**
     * Save the WiFi manager configuration
     *
     * @return true if the configuration was saved successfully
     */
    @Override
    public boolean saveConfiguration() {
        return wifiManager.saveConfiguration();
    }

    /**
     * Adds a WiFi network suggestion for a new network or updates the existing suggestion.
     *
     * @param aNetworkSuggestion peer network suggestion to be added.
     * @return True on success, false on failure.
     */
    @Override
    public boolean addNetworkSuggestion(WifiNetworkSuggestion aNetworkSuggestion) {
        FileLogger.debug("ARMWifiManager","addNetworkSuggestion()");

        // Remove first the suggestion from the list if it is already there
        List<WifiNetworkSuggestion> suggestions = new ArrayList<>();
        // The same one-element list is used to remove and then add. The removal result is only
        // logged, so a suggestion not yet present does not cause a failure.
        suggestions.add(aNetworkSuggestion);
        int status = wifiManager.removeNetworkSuggestions(suggestions);
        FileLogger.debug("ARMWifiManager","addNetworkSuggestion(), WiFiManager.removeNetworkSuggestions(): " + status);

        // Add the suggestion
        status = wifiManager.addNetworkSuggestions(suggestions);
        FileLogger.debug("ARMWifiManager","addNetworkSuggestion(), WiFiManager.addNetworkSuggestions(): " + status);
        // The result reflects the add step only.
        return status == WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS;
    }

    public boolean isAvailable() {
        // False when the system returned no WiFi service.
        return wifiManager != null;
    }
}
