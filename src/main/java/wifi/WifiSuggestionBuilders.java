/*
 * Gives every caller a fresh, unconfigured WifiNetworkSuggestion builder.
 */
package wifi;

import android.net.wifi.WifiNetworkSuggestion;

public abstract class WifiSuggestionBuilders {
    public static WifiNetworkSuggestion.Builder newSuggestionBuilder() {
        return new WifiNetworkSuggestion.Builder();
    }
}
