/*
 * Converts lists of ExecutedSecurityAction to and from a JSON array of objects with id, type,
 * success and error_message keys, where type holds the DeviceCommand code. The private helpers
 * each handle one object, and serialize and deserialize loop over them. Both directions log
 * failures instead of throwing.
 */
package app.securityaction;

import java.util.ArrayList;
import java.util.List;

import app.model.DeviceCommand;

import logging.FileLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExecutedSecurityActionJsonSerializer implements ExecutedSecurityActionSerializer {

    private ExecutedSecurityAction parseAction(JSONObject aJsonObject) throws JSONException
    {
        long id				= aJsonObject.getLong("id");
        DeviceCommand type	= DeviceCommand.fromCode(aJsonObject.getString("type"));
        boolean success			= aJsonObject.getBoolean("success");
        String error = null;
        // error_message is optional on input, and an action without it gets a null error.
        // actionToJson stores a null error through JSONObject.put, which removes the key, so a
        // null error round-trips as an absent key.
        if (aJsonObject.has("error_message"))
        	error			= aJsonObject.getString("error_message");

        return new ExecutedSecurityAction(id, type, success, error);
    }

    private JSONObject actionToJson(ExecutedSecurityAction aAction) throws JSONException
    {
        JSONObject result = new JSONObject();
        result.put("id", aAction.getId());
        result.put("type", aAction.getType().getCode());
        result.put("success", aAction.isSuccess());
        result.put("error_message", aAction.getErrorMessage());
        return result;
    }

    /* (non-Javadoc)
     * @see app.securityaction.ExecutedSecurityActionSerializer#deserialize(java.lang.String)
     */
    @Override
    public List deserialize(String aString)
    {
        List result = new ArrayList();
        try
        {
            // One bad element ends the loop: the list keeps the actions parsed before it and drops
            // it and everything after it, and input that is not an array at all yields an empty
            // list. Example: in a three-element array whose second element lacks success, only the
            // first action is returned.
            JSONArray array = new JSONArray(aString);
            JSONObject object = null;
            for (int i = 0; i < array.length(); i++)
            {
                object = array.getJSONObject(i);
                result.add(parseAction(object));
            }

        }
        catch (JSONException je)
        {
            FileLogger.warn("ExecutedSecurityActionJSONSerializer", "Deserializing array of executed security action object failed: " + je);
        }

        return result;
    }

    /* (non-Javadoc)
     * @see app.securityaction.ExecutedSecurityActionSerializer#serialize(java.util.List)
     */
    @Override
    public String serialize(List aActions)
    {
        JSONArray result = new JSONArray();
        for (ExecutedSecurityAction action : (List<ExecutedSecurityAction>)aActions)
        {
            // The try sits inside the loop, so one failing action does not stop the others, unlike
            // in deserialize.
            try
            {
                result.put(actionToJson(action));
            }
            catch (JSONException je)
            {
                FileLogger.warn("ExecutedSecurityActionJSONSerializer", "Serializing array of executed security action object failed: " + je);
            }
        }

        return result.toString();
    }


}
