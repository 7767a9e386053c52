/*
 * Reads a device restrictions policy. Each Restrictions/Restriction node pairs a restriction Type
 * with a setting Value, and may carry a ValueData child. getRestrictions builds the type-to-value
 * map that validate checks. getRestrictionValueData looks up the ValueData for one type.
 */
package app.policy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.message.MessageNode;
import app.message.MissingItemException;
import app.model.MessageType;
import app.model.RestrictionType;
import app.model.SettingValue;

public class RestrictionsPolicy extends PolicyData {
    RestrictionsPolicy(MessageNode data) {
        super(data);
    }


    public MessageNode getRestrictionValueData(RestrictionType restrictionType) {
        List<MessageNode> restrictions = data.findNodes("Restrictions/Restriction");
        for (MessageNode restriction : restrictions) {
            // Returns the ValueData of the first Restriction whose Type matches, so later
            // duplicates are never reached, and no match gives null. Value is not considered, so
            // an entry that getRestrictions drops for an unknown Value can still supply ValueData.
            if (restrictionType == RestrictionType.fromCode(restriction.getSubValue("Type"))) {
                return restriction.findNode("ValueData");
            }
        }

        return null;
    }


    public Map<RestrictionType, SettingValue> getRestrictions() {
        List<MessageNode> restrictions = data.findNodes("Restrictions/Restriction");
        Map<RestrictionType, SettingValue> results = new HashMap<>(restrictions.size());
        for (MessageNode restriction : restrictions) {
            RestrictionType type = RestrictionType.fromCode(restriction.getSubValue("Type"));
            SettingValue value = SettingValue.fromCode(restriction.getSubValue("Value"));
            // Unrecognized pairs are skipped. A repeated Type keeps the last Value, the opposite
            // of getRestrictionValueData, which takes the first.
            if (type != RestrictionType.UNKNOWN && value != SettingValue.UNKNOWN) {
                results.put(type, value);
            }
        }

        return results;
    }

    @Override
    public void validate() throws MissingItemException {
        Map restrictions = getRestrictions();
        if (restrictions.isEmpty()) {
            throw new MissingItemException("Restrictions/Restriction", MessageType.POLICY_DEPLOYMENT);
        } else {
            for (Map.Entry entry : (Set<Map.Entry>) restrictions.entrySet()) {
                if (entry.getKey() == RestrictionType.UNKNOWN) {
                    throw new MissingItemException("Type", MessageType.POLICY_DEPLOYMENT);
                }

                if (entry.getValue() == SettingValue.UNKNOWN) {
                    throw new MissingItemException("Value", MessageType.POLICY_DEPLOYMENT);
                }
            }
        }
    }
}
