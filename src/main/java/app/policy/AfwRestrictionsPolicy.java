/*
 * Reads an AFW restrictions policy from its message node. Getters fetch package-name nodes, denied
 * account types, factory-reset accounts and mode, location mode and a restriction-to-value map by
 * path, and convert codes to enums. Nothing is cached, so each call reads the node again. validate
 * is called by PolicyData.verify after the common checks. It requires a known default runtime
 * permission policy and at least one usable restriction.
 */
package app.policy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.message.MessageNode;
import app.message.MissingItemException;
import app.model.AccountScope;
import app.model.LocationMode;
import app.model.MessageType;
import app.model.PermissionPromptMode;
import app.model.SettingValue;
import app.model.UserRestriction;

public class AfwRestrictionsPolicy extends PolicyData {
    AfwRestrictionsPolicy(MessageNode data) {
        super(data);
    }


    /**
     * Both system-application getters return the matched PackageName nodes rather than their text,
     * so callers read getValue themselves.
     */
    public List<MessageNode> getAllowedSystemApplications() {
        return data.findNodes("AllowedSystemApplications/PackageName");
    }


    public List<MessageNode> getBlacklistedSystemApplications() {
        return data.findNodes("BlacklistedSystemApplications/PackageName");
    }


    public PermissionPromptMode getDefaultRuntimePermissionPolicy() {
        // The integer is handed to fromCode as read, and validate treats an UNKNOWN result as a
        // missing element.
        return PermissionPromptMode.fromCode(data.getInteger("DefaultRuntimePermissionPolicy"));
    }


    public List<String> getDeniedAccountManagementTypes() {
        List<MessageNode> types = data.findNodes("DeniedAccountManagementTypes/AccountType");
        // Sized to the node count, with one string per AccountType node in document order and
        // repeats kept.
        List<String> allTypes = new ArrayList<>(types.size());
        for (MessageNode type : types) {
            allTypes.add(type.getValue());
        }

        return allTypes;
    }


    public List<String> getFactoryResetAccounts() {
        List<MessageNode> types = data.findNodes("FactoryResetProtection/Accounts/Account");
        List<String> results = new ArrayList<>();
        for (MessageNode item : types) {
            results.add(item.getValue());
        }

        return results;
    }


    public AccountScope getFactoryResetMode() {
        // An absent Mode yields UNKNOWN directly instead of reaching fromCode.
        Integer mode = data.getInteger("FactoryResetProtection/Mode");
        return mode == null
                ? AccountScope.UNKNOWN
                : AccountScope.fromCode(mode);
    }

    public LocationMode getLocationMode() {
        return LocationMode.fromValue(data.getSubValue("LocationMode"));
    }


    public Map<UserRestriction, SettingValue> getRestrictions() {
        List<MessageNode> restrictions = data.findNodes("Restrictions/Restriction");
        Map<UserRestriction, SettingValue> results = new HashMap<>(restrictions.size());
        for (MessageNode restriction : restrictions) {
            UserRestriction type = UserRestriction.fromCode(restriction.getSubValue("Type"));
            SettingValue value = SettingValue.fromCode(restriction.getSubValue("Value"));
            // A Restriction is kept only when both its Type and Value are recognized, and others
            // are dropped without failing. A repeated Type overwrites the earlier one: type A with
            // X and then A with Y leaves A mapped to Y.
            if (type != UserRestriction.UNKNOWN && value != SettingValue.UNKNOWN) {
                results.put(type, value);
            }
        }

        return results;
    }

    @Override
    public void validate() throws MissingItemException {
        if (getDefaultRuntimePermissionPolicy().equals(PermissionPromptMode.UNKNOWN)) {
            throw new MissingItemException("DefaultRuntimePermissionPolicy", MessageType.POLICY_DEPLOYMENT);
        }
        // An empty map means no Restriction element had both a recognized type and value, and this
        // is reported as a missing Restrictions/Restriction.
        Map restrictions = getRestrictions();
        if (restrictions.isEmpty()) {
            throw new MissingItemException("Restrictions/Restriction", MessageType.POLICY_DEPLOYMENT);
        } else {
            for (Map.Entry entry : (Set<Map.Entry>) restrictions.entrySet()) {
                if (entry.getKey() == UserRestriction.UNKNOWN) {
                    throw new MissingItemException("Type", MessageType.POLICY_DEPLOYMENT);
                }

                if (entry.getValue() == SettingValue.UNKNOWN) {
                    throw new MissingItemException("Value", MessageType.POLICY_DEPLOYMENT);
                }
            }
        }
    }
}
