/*
 * Clears the device passcode with the message's reset token and records the outcome. The inherited
 * constructors call readFields, which checks that action is ClearPasscode and reads
 * security_action_id and reset_token. execute then refuses work-profile and NORMAL modes, removes
 * the password policy, clears the password through the device policy controller, and commits an
 * ExecutedSecurityAction whatever the result.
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
import app.model.ScreenStateType;
import app.model.ServiceLocator;
import app.model.DeviceUtils;
import app.securityaction.ExecutedSecurityAction;
import device.policy.DevicePolicyController2;
import device.policy.PolicyException;
import device.policy.PolicyException2;
import device.policy2.PasswordPolicyRemovalStrategy;
import device.power.WakeLockHolder;
import settings.TokenProvider;

public final class ClearPasscodeAction extends NamedAction {
    private final PasswordPolicyRemovalStrategy devicePolicy;
    /**
     * Filled by readFields while the superclass constructor runs; because these fields have no
     * initializers, the parsed values survive, and adding an initializer would reset them after
     * parsing.
     */
    private String resetToken;
    private long actionId;

    public ClearPasscodeAction(Map<String, String> fields, PasswordPolicyRemovalStrategy devicePolicy) {
        super("ClearPasscode", fields);
        // Assigned only after super returns, so readFields cannot use this strategy.
        this.devicePolicy = devicePolicy;
    }

    /**
     * Takes and at once releases a SCREEN_ON wake lock; called only when the passcode was cleared.
     */
    private void wakeScreen(Context context) {
        WakeLockHolder wakelock = WakeLockHolder.getInstance(context);
        wakelock.acquireWakeLock(ScreenStateType.SCREEN_ON);
        wakelock.releaseWakeLock(ScreenStateType.SCREEN_ON);
    }

    @Override
    public void execute(Context context) {
        ManagementMode managementMode = DeviceUtils.getManagementType(context);
        boolean workProfileRemoval = managementMode == ManagementMode.PROFILE_OWNER || managementMode == ManagementMode.WORK_PROFILE_ON_COD;
        boolean successful = false;
        String errorMessage = null;
        try {
            // Work-profile modes are refused here, as is NORMAL; each ProvisioningException
            // becomes the custom error message in its catch below.
            if (workProfileRemoval) {
                throw new ProvisioningException(context.getString(R.string.error_profile_owner_device_passcode_reset));
            } else if (managementMode == ManagementMode.NORMAL) {
                throw new ProvisioningException("Cannot clear device passcode in direct boot mode when management type is NORMAL");
            }

            DevicePolicyController2 passwordStore = ServiceLocator.getDevicePolicyController();
            // Policy removal runs before the clear; a false result from clearPasswordWithToken
            // records the same constraints error as a PolicyException2.
            devicePolicy.removePasswordPolicy(managementMode);
            successful = passwordStore.clearPasswordWithToken(Base64.decode(resetToken, Base64.DEFAULT));
            if (!successful) {
                errorMessage = context.getString(R.string.error_clear_passcode_not_acceptable_because_current_contraints);
            }
        } catch (PolicyException2 e) {
            errorMessage = context.getString(R.string.error_clear_passcode_not_acceptable_because_current_contraints);
            Log.w("ClearPasswordFirebaseAction", errorMessage, e);
        } catch (PolicyException e) {
            errorMessage = context.getString(R.string.error_clear_passcode_insufficient_rights);
            Log.w("ClearPasswordFirebaseAction", errorMessage, e);
        } catch (ProvisioningException e) {
            errorMessage = context.getString(R.string.error_clear_passcode_custom_error, e.getMessage());
            Log.w("ClearPasswordFirebaseAction", errorMessage);
        }
        // Reached on success and on each caught failure, storing actionId, the command, the flag
        // and any error in device-protected storage.
        TokenProvider.getSettings(context.createDeviceProtectedStorageContext())
                .edit()
                .addExecutedAction(new ExecutedSecurityAction(
                        actionId,
                        DeviceCommand.RESET_PASSCODE,
                        successful,
                        errorMessage))
                .commit();
        if (successful) {
            wakeScreen(context);
        }
    }

    @Override
    protected void readFields(Map<String, String> fields) {
        super.readFields(fields);
        // Both keys must exist. A key mapped to null passes this check, but the null id then fails
        // parseLong and is reported as invalid; "42" gives 42, and "abc" throws
        // IllegalArgumentException.
        if (!fields.containsKey("security_action_id")) {
            throw new IllegalArgumentException("Firebase message is missing required field: security_action_id");
        }

        if (!fields.containsKey("reset_token")) {
            throw new IllegalArgumentException("Firebase message is missing required field: reset_token");
        }
        // Kept as Base64 text until execute decodes it.
        resetToken = fields.get("reset_token");
        try {
            actionId = Long.parseLong(fields.get("security_action_id"));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Firebase message has invalid field: security_action_id", e);
        }
    }
}
