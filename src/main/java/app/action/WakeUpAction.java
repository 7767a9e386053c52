package app.action;

import android.content.Context;

import java.util.Map;

import app.model.DeviceUtils;

/** A message from the server instructing the device to wake up. */
public final class WakeUpAction extends Action {

    public WakeUpAction(Map<String, String> fields) {
        super("WakeUp", fields);
    }

    @Override
    public void execute(Context context) {
        DeviceUtils.wakeUpForQuery();
    }

    @Override
    protected void readFields(Map<String, String> fields) {
    }
}
