package wifi;

import java.util.Set;

import app.certificate.CertificateConfig;

/**
 * Interface for classes which know how to provision Wifi networks for device.
 */
public interface NetworkHandler {
    /**
     * Attempts to connect to the network with given parameters.
     *
     * @param aSsid SSID of the network the device is to connect to.
     * @param aHiddenSsid This parameter indicates whether the network in question
     * is hidden.
     * @param aPassphrase Passphrase of the network the device is to connect to.
     * Will be null if the network has no password.
     * @param aCertificateConfig Data required to connect to the enterprise WiFi network. If null in
     * parameter, the network is not an enterprise one.
     * @throws WifiException if failure occurs during connection attempt.
     * @throws IllegalArgumentException if the SSID is null or empty string.
     */
    void connect(
            String aSsid,
            boolean aHiddenSsid,
            String aPassphrase,
            CertificateConfig aCertificateConfig) throws WifiException;

    /**
     * Removes all given networks, if they exist.
     * @param aSsids Set of SSIDs to be removed.
     * @throws WifiException if failure occurs during one of network removal attempts
     * @throws IllegalArgumentException if the set of SSIDs to be removed is null. (If network with
     * a given SSID does not exist, the implementation is not required to throw an exception).
     */
    void removeNetworks(Set aSsids) throws WifiException;

    /**
     * Removes the network with given SSID.
     * @param aSsid SSID of the network to be removed.
     * @throws WifiException if failure occurs during removal attempt.
     * @throws IllegalArgumentException if the SSID is null or empty string (If network with
     * a given SSID does not exist, the implementation is not required to throw an exception).
     */
    void removeNetwork(String aSsid) throws WifiException;
}
