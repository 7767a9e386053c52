package app.action;

import android.os.Build;

import java.util.Map;

import device.policy2.PasswordPolicyRemover;

/** Creates a potentially specialized action from an incoming Firebase message */
public abstract class ActionFactory {

    /**
     * Uses the running SDK level. createForApi takes the level as a parameter so callers can
     * supply another one.
     */
    public static Action create(String action, Map<String, String> fields, boolean safe) {
        return createForApi(action, fields, safe, Build.VERSION.SDK_INT);
    }

    /**
     * @param action the action string from the Firebase Message's message `data` map
     * @param fields additional key-value pair data corresponding to the required fields of the different
     *               types of actions
     * @param safe whether security actions may be created; if false, a security action message
     *             produces a wake-up action instead
     * @param androidApiVersion the devices API version
     * @return the particular Action based on the action string
     */
    public static Action createForApi(
            String action,
            Map<String, String> fields,
            boolean safe,
            int androidApiVersion) {
        if ("SecurityAction".equals(action)) {
            if (safe) {
                String securityAction = fields.get("action");
                // Security actions are built only on Android 8.0 (API 26) and later. Older levels
                // fall through to the exception.
                if (androidApiVersion >= Build.VERSION_CODES.O) {
                    // Names are matched case-sensitively here, although NamedAction compares
                    // case-insensitively.
                    if ("ClearPasscode".equals(securityAction)) {
                        return new ClearPasscodeAction(fields, new PasswordPolicyRemover());
                    } else if ("ClearProfilePasscode".equals(securityAction)) {
                        return new ClearProfilePasscodeAction(fields, new PasswordPolicyRemover());
                    }
                }
                // Also reached when the "action" field is missing, which prints as "null".
                throw new IllegalArgumentException(securityAction+" unsupported action in API level "+androidApiVersion);
            } else {
                // WakeUpAction reads no fields, so any security payload is accepted here without
                // validation.
                return new WakeUpAction(fields);
            }

        } else {
            if ("WakeUp".equals(action)) {
                return new WakeUpAction(fields);
            } else if ("SyncNow".equals(action)) {
                return new SyncNowAction(fields);
            } else {
                throw new IllegalArgumentException("Unknown message: " + action);
            }
        }
    }
}
