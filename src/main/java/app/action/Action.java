/*
 * Base for actions built from a message's string fields; the constructor stores the name, then
 * calls readFields before any subclass field initializers run.
 */
package app.action;

import android.content.Context;

import java.util.Map;

/** Firebase Message action abstract class */
public abstract class Action {
    protected final String actionName;

    protected Action(String actionName, Map<String, String> fields) {
        this.actionName = actionName;
        readFields(fields);
    }

    public abstract void execute(Context context);

    protected abstract void readFields(Map<String, String> fields);
}
