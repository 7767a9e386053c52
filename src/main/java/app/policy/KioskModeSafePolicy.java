/*
 * Reads the KIOSK_MODE_SAFE_POLICY settings: the application package, the hardware keys to
 * disable, and flags for multi-window, navigation bar, status bar and task manager. validate
 * insists on a package only when the policy is enabled.
 */
package app.policy;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.message.MessageNode;
import app.message.MissingItemException;
import app.model.HardwareKey;
import app.model.MessageType;

public class KioskModeSafePolicy extends PolicyData {
    KioskModeSafePolicy(MessageNode data) {
        super(data);
    }


    public String getApplicationPackage() {
        return data.getSubValue("ApplicationPackage");
    }


    public List<HardwareKey> getDisabledHardwareKeys() {
        // Only HardwareKey nodes whose @Disabled value reads true are converted. The list keeps
        // document order and repeats.
        List<HardwareKey> disabled = new ArrayList<>();
        List<MessageNode> keys = data.findNodes("HardwareKeys/HardwareKey");
        for (MessageNode key : keys) {
            if (key.getBoolean("@Disabled")) {
                disabled.add(HardwareKey.fromCode(key.getValue()));
            }
        }

        return disabled;
    }


    public boolean isEnabled() {
        return data.getBoolean("Enabled");
    }


    public boolean isMultiWindowModeAllowed() {
        return data.getBoolean("MultiWindowModeAllowed");
    }


    public boolean isNavigationBarVisible() {
        return data.getBoolean("NavigationBarVisible");
    }


    public boolean isStatusBarVisible() {
        return data.getBoolean("StatusBarVisible");
    }


    public boolean isTaskManagerAllowed() {
        return data.getBoolean("TaskManagerAllowed");
    }

    @Override
    public void validate() throws MissingItemException {
        // Enabled false with no package is valid, while Enabled true with an empty package throws.
        if (isEnabled() && TextUtils.isEmpty(getApplicationPackage())) {
            throw new MissingItemException("ApplicationPackage", MessageType.POLICY_DEPLOYMENT);
        }
    }
}
