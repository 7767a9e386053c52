/*
 * Clears the work profile passcode with the message's reset token and records the outcome. It
 * mirrors ClearPasscodeAction: execute proceeds only in PROFILE_OWNER or WORK_PROFILE_ON_COD mode,
 * removes the password policy through the strategy's legacy path, and clears the password through
 * the device policy callbacks. It then commits RESET_PROFILE_PASSCODE with the result, and no
 * screen wake follows.
 */
package app.action;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.dcmglobal.client.testing.R;

import java.util.Map;

import app.model.DeviceCommand;
import app.model.ManagementMode;
import app.model.ProvisioningException;
import app.model.ServiceLocator;
import app.model.DeviceUtils;
import app.securityaction.ExecutedSecurityAction;
import device.policy.DevicePolicyCallbacks;
import device.policy.PolicyException;
import device.policy.PolicyException2;
import device.policy2.PasswordPolicyRemovalStrategy;
import settings.TokenProvider;

public final class ClearProfilePasscodeAction extends NamedAction {
    private final PasswordPolicyRemovalStrategy devicePolicy;
    /**
     * Set by readFields while the superclass constructor runs; with no initializers here, the
     * parsed values survive.
     */
    private String resetToken;
    private long actionId;

    public ClearProfilePasscodeAction(Map<String, String> fields, PasswordPolicyRemovalStrategy devicePolicy) {
        super("ClearProfilePasscode", fields);
        this.devicePolicy = devicePolicy;
    }

    @Override
    public void execute(Context context) {
        ManagementMode managementMode = DeviceUtils.getManagementType(context);
        boolean workProfileRemoval = managementMode == ManagementMode.PROFILE_OWNER || managementMode == ManagementMode.WORK_PROFILE_ON_COD;
        boolean successful = false;
        String errorMessage = null;
        try {
            // Any other mode, NORMAL included, becomes a ProvisioningException and is recorded
            // with the custom error message.
            if (!workProfileRemoval){
                throw new ProvisioningException(context.getString(R.string.error_not_profile_owner));
            }

            DevicePolicyCallbacks notificationStore = ServiceLocator.getDevicePolicyCallbacks();
            devicePolicy.removePasswordPolicyLegacy();
            // A false return without an exception records the constraints error, the same text
            // used for PolicyException2.
            successful = notificationStore.clearPasswordWithToken(Base64.decode(resetToken, Base64.DEFAULT));
            if (!successful) {
                errorMessage = context.getString(R.string.error_clear_passcode_not_acceptable_because_current_contraints);
            }
        } catch (PolicyException2 e) {
            errorMessage = context.getString(R.string.error_clear_passcode_not_acceptable_because_current_contraints);
            Log.w("ClearProfilePasswordFirebaseAction", errorMessage, e);
        } catch (PolicyException e) {
            errorMessage = context.getString(R.string.error_clear_passcode_insufficient_rights);
            Log.w("ClearProfilePasswordFirebaseAction", errorMessage, e);
        } catch (ProvisioningException e) {
            errorMessage = context.getString(R.string.error_clear_passcode_custom_error, e.getMessage());
            Log.w("ClearProfilePasswordFirebaseAction", errorMessage);
        }
        // Committed for success and for each caught failure.
        TokenProvider.getSettings(context.createDeviceProtectedStorageContext())
                .edit()
                .addExecutedAction(new ExecutedSecurityAction(
                        actionId,
                        DeviceCommand.RESET_PROFILE_PASSCODE,
                        successful,
                        errorMessage))
                .commit();
    }

    @Override
    protected void readFields(Map<String, String> fields) {
        super.readFields(fields);
        // Missing keys fail construction; a non-numeric id such as "12a" becomes an
        // IllegalArgumentException with the NumberFormatException as its cause.
        if (!fields.containsKey("security_action_id")) {
            throw new IllegalArgumentException("Firebase message is missing required field: security_action_id");
        }

        if (!fields.containsKey("reset_token")) {
            throw new IllegalArgumentException("Firebase message is missing required field: reset_token");
        }
        // Stored as text and decoded as Base64 only in execute.
        resetToken = fields.get("reset_token");
        try {
            actionId = Long.parseLong(fields.get("security_action_id"));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Firebase message has invalid field: security_action_id", e);
        }
    }
}
