package app.securityaction;

import java.util.List;

/**
 * Raw List in both directions. Its elements are ExecutedSecurityAction, and serialize casts them
 * as such.
 */
public interface ExecutedSecurityActionSerializer {

    /**
     * Deserializes a string which is a JSONArray to a List
     * @param aString the JSON string
     * @return returns a List of type ExecutedSecurityAction
     */
    List deserialize(String aString);

    /**
     * Serializes the List to a JSONArray string; items that fail to serialize are left out
     * @param aExecutedSecurityActions the List to be serialized
     */
    String serialize(List aExecutedSecurityActions);
}
