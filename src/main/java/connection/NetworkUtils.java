package connection;

import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;

import java.net.Inet4Address;
import java.net.InetAddress;

final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * Address of this device on the active network, an IPv4 address when there is one. Returns
     * null when there is no active network or it has no usable address.
     */
    static String getLocalIpAddress(ConnectivityManager aConnectivityManager) {
        if (aConnectivityManager == null) {
            return null;
        }
        Network network = aConnectivityManager.getActiveNetwork();
        LinkProperties linkProperties = network == null ? null : aConnectivityManager.getLinkProperties(network);
        if (linkProperties == null) {
            return null;
        }
        String result = null;
        for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
            InetAddress address = linkAddress.getAddress();
            if (address == null || address.isLoopbackAddress() || address.isLinkLocalAddress()) {
                continue;
            }
            if (address instanceof Inet4Address) {
                return address.getHostAddress();
            }
            if (result == null) {
                result = address.getHostAddress();
            }
        }
        return result;
    }
}
