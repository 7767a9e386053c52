/*
 * A message action that asks DeviceUtils to wake up for sync; construction fails unless the
 * message's action field is SyncNow.
 */
package app.action;

import android.content.Context;

import java.util.Map;

import app.model.DeviceUtils;

/** A message from the server instructing the device to sync */
public final class SyncNowAction extends Action {

    public SyncNowAction(Map<String, String> fields) {
        super("SyncNow", fields);
    }

    @Override
    public void execute(Context context) {
        DeviceUtils.wakeUpForSync();
    }

    @Override
    protected void readFields(Map<String, String> fields) {
        // Unlike WakeUpAction, the action field is required, and it is compared ignoring case, so
        // "syncnow" is accepted.
        if (!fields.containsKey("action")) {
            throw new IllegalArgumentException("Firebase message is missing required field: action");
        }
        String actionField = fields.get("action");
        if (!"SyncNow".equalsIgnoreCase(actionField)) {
            throw new IllegalArgumentException(actionField+" not supported");
        }
    }
}
