package wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.text.TextUtils;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.model.EapType;
import app.model.ManagementMode;
import app.model.DeviceUtils;
import app.model.VpnAuthProtocol;
import app.certificate.CertificateConfig;
import logging.FileLogger;

/**
 * Saves a network either as a suggestion (Q and later, NORMAL mode) or as a direct
 * WifiConfiguration, then enables it.
 */
class WifiNetworkHandler implements NetworkHandler {
    private final WifiManagerFacade wifiManager;
    private final Context context;

    public WifiNetworkHandler(Context aContext, WifiManagerFacade aWifiManager) {
        // Only the manager is checked. A null context is accepted here.
        if (aWifiManager == null) {
            throw new IllegalArgumentException("Null is not a legal value for parameters");
        }
        wifiManager = aWifiManager;
        context = aContext;
    }

    /**
     * Creates WifiEnterpriseConfig with given parameters.
     *
     * @param aCertificateConfig Data required to connect to the enterprise WiFi network.
     * @return WifiEnterpriseConfig with given parameters.
     */
    private WifiEnterpriseConfig createEnterpriseConfig(CertificateConfig aCertificateConfig) {
        WifiEnterpriseConfig config = new WifiEnterpriseConfig();

        // aCertificateConfig must not be null. Both callers only get here when it is non-null and
        // its EAP type is not NONE.
        config.setEapMethod(aCertificateConfig.getEapType().getValue());

        Collection<X509Certificate> ca = aCertificateConfig.getCaCertificates();
        // A null or empty CA collection leaves CA certificates unset.
        if (ca != null && !ca.isEmpty()) {
            config.setCaCertificates(ca.toArray(new X509Certificate[ca.size()]));
        }
        if (!TextUtils.isEmpty(aCertificateConfig.getAltSubjectMatch())) {
            config.setAltSubjectMatch(aCertificateConfig.getAltSubjectMatch());
        }
        if (!TextUtils.isEmpty(aCertificateConfig.getDomainSuffixMatch())) {
            config.setDomainSuffixMatch(aCertificateConfig.getDomainSuffixMatch());
        }

        VpnAuthProtocol phase2Method = aCertificateConfig.getPhase2Method();
        // A null phase2Method leaves the phase-2 method, identity and password all unset.
        if (null != phase2Method) {
            config.setPhase2Method(phase2Method.getMappedCode());

            // Identity and password are set only when a phase-2 method other than NONE is given.
            if (phase2Method != VpnAuthProtocol.NONE) {
                config.setIdentity(aCertificateConfig.getIdentity());
                config.setPassword(aCertificateConfig.getPassword());
            }
        }

        // The client key is set only when the certificate chain is non-null and non-empty.
        // getClientKeyEntry() itself must not be null.
        if (null != aCertificateConfig.getClientKeyEntry().second && !aCertificateConfig.getClientKeyEntry().second.isEmpty()) {
            // Use the certificate chain API where it is available
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From O on, the whole chain is passed in collection iteration order.
                config.setClientKeyEntryWithCertificateChain((PrivateKey) aCertificateConfig.getClientKeyEntry().first,
                        aCertificateConfig.getClientKeyEntry().second.toArray(new X509Certificate[aCertificateConfig.getClientKeyEntry().second.size()]));
            }
            else {
                // Before O, only the certificate the collection's iterator returns first is used.
                config.setClientKeyEntry((PrivateKey) aCertificateConfig.getClientKeyEntry().first,
                        aCertificateConfig.getClientKeyEntry().second.iterator().next());
            }
        }

        // An empty anonymous identity is left unset rather than set to "".
        if (!TextUtils.isEmpty(aCertificateConfig.getAnonymousIdentity())) {
            config.setAnonymousIdentity(aCertificateConfig.getAnonymousIdentity());
        }

        return config;
    }

    /**
     * Get the existing configuration for the network with given SSID.
     *
     * @param aSsid SSID of the network the configuration of which we want to get.
     * @return The configuration for the network with given SSID.
     */
    private WifiConfiguration getExistingConfiguration(String aSsid) {
        // The facade returns an empty list when WiFi is off, so this method then returns null.
        for (final WifiConfiguration cfg : (List<WifiConfiguration>) wifiManager.getConfiguredNetworks()) {
            // Configured SSIDs are wrapped in double quotes, so they need to be added to aSsid
            FileLogger.verbose("WifiNetworkHandler","getExistingConfiguration(), checking " + cfg.SSID + " with networkId " + cfg.networkId);
            // Stored SSIDs carry surrounding quotes, so "Home" is compared against "\"Home\"".
            if (cfg.SSID.equals("\"" + aSsid + "\"")) {
                return cfg;
            }
        }
        return null;
    }

    /**
     * Configures WiFi with given data.
     * @param aSsid SSID of the network the device is to connect to.
     * @param aHiddenSsid This parameter indicates whether the network in question
     * is hidden.
     * @param aPassphrase Passphrase of the network the device is to connect to.
     * Will be null if the network has no password.
     * @param aCertificateConfig Data required to connect to the enterprise WiFi network. If null in
     * parameter, the network is not an enterprise one.
     * @throws WifiException if failure occurs during connection attempt.
     */
    private void saveConfiguration(
            String aSsid,
            boolean aHiddenSsid,
            String aPassphrase,
            CertificateConfig aCertificateConfig) throws WifiException {

        // Any existing entry with this SSID is removed first so the new settings replace it. A
        // failed removal throws and aborts the save.
        if (getExistingConfiguration(aSsid) != null) {
            // aSsid already exists, remove it
            FileLogger.debug("WifiNetworkHandler","saveConfiguration(), removing existing configuration with SSID");
            removeNetwork(aSsid);
        }

        WifiConfiguration config = new WifiConfiguration();
        // Quoted the same way getExistingConfiguration expects when matching.
        config.SSID = "\"" + aSsid + "\"";
        config.hiddenSSID = aHiddenSsid;

        // A non-NONE EAP type makes the network enterprise even if a passphrase is also given. The
        // passphrase is then ignored.
        if ((null != aCertificateConfig) && (aCertificateConfig.getEapType() != EapType.NONE)) {
            // Enterprise network
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            config.enterpriseConfig = createEnterpriseConfig(aCertificateConfig);
        } else if (TextUtils.isEmpty(aPassphrase)) {
            // Network is open, no password needed
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            // Normal WPA/WPA2 personal network
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            // The passphrase is stored quoted, so secret becomes "\"secret\"".
            config.preSharedKey = "\"" + aPassphrase + "\"";
        }

        // Add network parameters to the WiFi manager
        int networkId = wifiManager.addNetwork(config);
        // addNetwork returns -1 on failure.
        if (networkId == -1) {
            // Adding the network failed
            throw new WifiException(WifiException.ErrorCode.ADDING_NETWORK_FAILED);
        }
        FileLogger.debug("WifiNetworkHandler", "saveConfiguration(), network \"" + aSsid + "\" added successfully");

        // Save the configuration on versions before Q
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Configuration is saved explicitly only before Q.
            if (!wifiManager.saveConfiguration()) {
                // Failed to save the configuration
                throw new WifiException(WifiException.ErrorCode.SAVING_CONFIGURATION_FAILED);
            }
        }
        FileLogger.debug("WifiNetworkHandler", "saveConfiguration(), configuration saved successfully");

        // false keeps other configured networks enabled.
        if (!wifiManager.enableNetwork(networkId, false)) {
            throw new WifiException(WifiException.ErrorCode.ENABLING_NETWORK_FAILED);
        }
        FileLogger.debug("WifiNetworkHandler", "saveConfiguration(), network \"" + aSsid + "\" enabled successfully");
    }

    /**
     * Configures WiFi with given data.
     *
     * @param aSsid SSID of the network the device is to connect to.
     * @param aHiddenSsid This parameter indicates whether the network in question
     * is hidden.
     * @param aPassphrase Passphrase of the network the device is to connect to.
     * Will be null if the network has no password.
     * @param aCertificateConfig Data required to connect to the enterprise WiFi network. If null in
     * parameter, the network is not an enterprise one.
     * @throws WifiException if failure occurs during connection attempt.
     */
    private void saveNetworkSuggestion(
            String aSsid,
            boolean aHiddenSsid,
            String aPassphrase,
            CertificateConfig aCertificateConfig) throws WifiException {
        FileLogger.debug("WifiNetworkHandler","saveNetworkSuggestion(), saving WiFi network suggestion with SSID \"" + aSsid + "\"");
        WifiNetworkSuggestion.Builder builder = WifiSuggestionBuilders.newSuggestionBuilder()
                .setSsid(aSsid).setIsHiddenSsid(aHiddenSsid);

        if ((aCertificateConfig != null) && (aCertificateConfig.getEapType() != EapType.NONE)) {
            // Enterprise network
            builder.setWpa2EnterpriseConfig(createEnterpriseConfig(aCertificateConfig));
        } else {
            // Both null and empty passphrases are passed as "".
            builder.setWpa2Passphrase(TextUtils.isEmpty(aPassphrase) ? "" : aPassphrase);
        }

        // addNetworkSuggestion removes any matching suggestion before adding this one.
        if (!wifiManager.addNetworkSuggestion(builder.build())) {
            FileLogger.error("WifiNetworkHandler","saveNetworkSuggestion(), failed to save WiFi network suggestion.");
            throw new WifiException(WifiException.ErrorCode.SAVING_CONFIGURATION_FAILED);
        }
        FileLogger.debug("WifiNetworkHandler","saveNetworkSuggestion(), WiFi network suggestion saved successfully.");
    }

    /**
     * See Javadoc for {@link NetworkHandler}
     */
    @Override
    public void connect(
            String aSsid,
            boolean aHiddenSsid,
            String aPassphrase,
            CertificateConfig aCertificateConfig) throws WifiException {
        // A null or empty SSID is rejected before WiFi state is touched.
        if (TextUtils.isEmpty(aSsid)) {
            throw new IllegalArgumentException("SSID is a mandatory parameter");
        }

        try {
            // Make sure WiFi is enabled
            if (wifiManager.isWifiDisabled()) {
                // From Q on, setWifiEnabled returns true without enabling WiFi, so this check
                // cannot fail there.
                if (!wifiManager.setWifiEnabled(true)) {
                    throw new WifiException(WifiException.ErrorCode.WIFI_DISABLED);
                }
            }

            ManagementMode mode = DeviceUtils.getManagementType(context);

            // On Q and later, network suggestions are used in the NORMAL management mode;
            // otherwise the network configuration is saved directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && mode == ManagementMode.NORMAL) {
                saveNetworkSuggestion(aSsid, aHiddenSsid, aPassphrase, aCertificateConfig);
            }
            else {
                saveConfiguration(aSsid, aHiddenSsid, aPassphrase, aCertificateConfig);
            }
        } catch (WifiException e) {
            // Logged and rethrown unchanged. IllegalArgumentException and other runtime exceptions
            // are not caught here.
            FileLogger.debugThrowable("WifiNetworkHandler", e);
            throw e;
        }
    }

    /**
     * See Javadoc for {@link NetworkHandler}
     */
    @Override
    public void removeNetworks(Set aSsids) throws WifiException {
        if (aSsids == null) {
            throw new IllegalArgumentException("Null is not a legal value for SSIDs parameter");
        }

        try {
            // An empty set returns without checking or changing WiFi state.
            if (!aSsids.isEmpty()) {
                // Make sure WiFi is enabled
                if (wifiManager.isWifiDisabled()) {
                    if (!wifiManager.setWifiEnabled(true)) {
                        throw new WifiException(WifiException.ErrorCode.WIFI_DISABLED);
                    }
                }

                // Remove the networks
                for (String ssid : (Set<String>) aSsids) {
                    // An SSID with no configured entry is logged and skipped, not treated as an
                    // error.
                    WifiConfiguration config = getExistingConfiguration(ssid);
                    if (config == null) {
                        // Network not found
                        FileLogger.debug("WifiNetworkHandler","Cannot remove network with SSID " + ssid + ", could not get configuration");
                    } else {
                        // The first failed removal stops the loop. Networks removed before it stay
                        // removed.
                        if (!wifiManager.removeNetwork(config.networkId)) {
                            throw new WifiException(WifiException.ErrorCode.REMOVING_NETWORK_FAILED);
                        }
                        FileLogger.debug("WifiNetworkHandler","Successfully removed network with SSID " + ssid);
                    }
                }
            }
        } catch (WifiException e) {
            FileLogger.debugThrowable("WifiNetworkHandler", e);
            throw e;
        }
    }

    /**
     * See Javadoc for {@link NetworkHandler}
     */
    @Override
    public void removeNetwork(String aSsid) throws WifiException {
        if (TextUtils.isEmpty(aSsid)) {
            throw new IllegalArgumentException("Null/empty is not a legal value for SSID parameter");
        }
        // Wraps the single SSID so it goes through the same enable-and-remove path as
        // removeNetworks.
        Set<String> ssids = new HashSet<>();
        ssids.add(aSsid);
        removeNetworks(ssids);
    }
}
