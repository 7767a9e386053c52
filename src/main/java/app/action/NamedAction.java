/*
 * Adds an action-field check on top of Action: each subclass passes its name, kept in actionName2,
 * and the message's action value must match it, ignoring case.
 */
package app.action;

import java.util.Map;

public abstract class NamedAction extends Action {
    protected String action;
    protected final String actionName2;

    public NamedAction(String actionName, Map<String, String> fields) {
        // The base name is fixed to "action". readFields has set action before validateAction
        // runs, so "clearpasscode" passes for ClearPasscode.
        super("action", fields);
        this.actionName2 = actionName;
        validateAction();
    }

    private void validateAction() {
        if (!actionName2.equalsIgnoreCase(action)) {
            throw new IllegalArgumentException(action+" not supported");
        }
    }

    @Override
    protected void readFields(Map<String, String> fields) {
        if (!fields.containsKey("action")) {
            throw new IllegalArgumentException("Firebase message is missing required field: action");
        }
        this.action = fields.get("action");
    }
}
