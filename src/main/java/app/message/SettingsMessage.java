/*
 * Read-only view of a settings message whose getters read values by relative path from the root
 * node on each call, some falling back to a second path when the first is absent; WifiConfig wraps
 * each WiFi/Configuration node alike, and execute does nothing.
 */
package app.message;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.model.MessageType;

/**
 * Basic client settings message.
 */
public class SettingsMessage extends Message2 {

    public static class WifiConfig {
        protected MessageNode root;

        /**
         * True for any non-empty Hidden value, even false or 0; isHiddenFlag is true only for 1 or
         * true in any case, so Hidden=false gives true here and false there.
         */
        public boolean isHidden() {
            return !TextUtils.isEmpty(root.getSubValue("Hidden"));
        }

        public boolean isHiddenFlag() {
            return root.getBoolean("Hidden");
        }

        public String getPassword() {
            return root.getSubValue("Password");
        }

        public String getSsid() {
            return root.getSubValue("SSID");
        }

        /**
         * Rejecting null here keeps every getter from failing later on a null root.
         */
        public WifiConfig(MessageNode aWifiConfigRoot) {
            if (aWifiConfigRoot == null) {
                throw new IllegalArgumentException("aWifiConfigRoot parameter can't be NULL!");
            }
            root = aWifiConfigRoot;
        }
    }

    public String getAfwAuthenticationToken() {
        return root.getSubValue("AFWAuthenticationToken");
    }

    public String getBackwardsCompatibleKnoxLicenseKey() {
        return root.getSubValue("BackwardsCompatibleKNOXLicenseKey");
    }

    public String getCompanyName() {
        return root.getSubValue("CompanyName");
    }

    /**
     * @return The enrollment key, if found in any of expected locations.
     */
    public String getEnrollmentKey() {
        // Only a null top-level value triggers the General/EnrollmentKey lookup; an empty one is
        // returned as is.
        String result = root.getSubValue("EnrollmentKey");
        return result == null ? root.getSubValue("General/EnrollmentKey") : result;
    }

    /**
     * getInteger returns null when the item is absent and throws NumberFormatException for text
     * such as 5m.
     */
    public Integer getInventoryIntervalMins() {
        return root.getInteger("InventoryIntervalMins");
    }

    public String getKnoxLicenseKey() {
        return root.getSubValue("KNOXLicenseKey");
    }

    public Integer getLoggingLevel() {
        return root.getInteger("LoggingLevel");
    }

    public Integer getQueryIntervalMins() {
        return root.getInteger("QueryIntervalMins");
    }

    /**
     * @return The registration key, if found in any of expected locations.
     */
    public String getRegistrationKey() {
        String result = root.getSubValue("RegistrationKey");
        return result == null ? root.getSubValue("General/RegistrationKey") : result;
    }

    /**
     * Same non-empty test as isHidden, so RoamingAllowed=0 counts as allowed here but not in the
     * Flag variant.
     */
    public boolean isRoamingAllowed() {
        return !TextUtils.isEmpty(root.getSubValue("RoamingAllowed"));
    }

    public boolean isRoamingAllowedFlag() {
        return root.getBoolean("RoamingAllowed");
    }

    /**
     * @return The site identifier, if found in any of expected locations.
     */
    public String getSiteIdentifier() {
        String result = root.getSubValue("SiteIdentifier");
        return result == null ? root.getSubValue("Server/Instance/GUID") : result;
    }

    public List getWifiConfigs() {
        List result = new ArrayList();
        // Empty when WiFi or Configuration is missing; more than one WiFi child makes findNodes
        // throw NodePathException, while several Configuration nodes each become a WifiConfig.
        List list = root.findNodes("WiFi/Configuration");
        for (MessageNode node : (List<MessageNode>) list) {
            result.add(new WifiConfig(node));
        }
        return result;
    }

    @Override
    public void execute() throws MissingItemException {
        // Nothing to do.
    }

    public SettingsMessage(MessageNode aRoot) {
        super(aRoot, MessageType.SETTINGS);
    }


}
