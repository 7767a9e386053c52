/*
 * Sets and clears the device password through DevicePolicyManager reset password tokens, using the
 * inherited devicePolicyManager. setPasswordWithToken and clearPasswordWithToken both end in
 * applyPasswordWithToken, which refuses parent-profile controllers and null tokens before calling
 * the platform. resetPasscodeWithToken generates a passcode with createNewPasscode and sets it the
 * same way. The token methods register, clear or query the token and map SecurityException to a
 * PolicyException with the not-owner message.
 */
package device.policy;

import android.content.Context;

import com.dcmglobal.client.testing.R;

import logging.FileLogger;
import lombok.SneakyThrows;

/**
 * Base class for controllers setting the device password with a reset password token.
 */
class TokenPasswordController extends DevicePolicyController {

	/*
     * CONSTRUCTION
	 */

    TokenPasswordController(final Context aContext, final DevicePolicyController.AdminType aAdminType) {
        super(aContext, aAdminType);
    }

    /**
     * SneakyThrows lets the checked PolicyException and PolicyException2 escape without a
     * throws clause. The parent-profile check runs before the null-token check.
     */
    @SneakyThrows
    private boolean applyPasswordWithToken(final byte[] aToken, final String aPassword) {
        FileLogger.debug(tag, "doSetPassword(aToken)");
        ensurePasswordResetAllowed();
        if (aToken == null) {
            throw new PolicyException2("Cannot set password, reset token is null");
        }
        try {
            // use the reset password token to set the password
            if (!devicePolicyManager.resetPasswordWithToken(adminComponent, aPassword, aToken, 0)) {
                FileLogger.warn(tag, "Password is not acceptable because of current constraints");
            } else {
                return true;
            }
        } catch (final SecurityException e) {
            FileLogger.warnWithThrowable(tag, e, "setPassword(aToken), failed due to security exception");
            throw new PolicyException(context.getString(R.string.error_not_profile_owner_or_device_owner));
        }
        return false;
    }

    @Override
    @SneakyThrows
    public boolean isResetPasswordTokenActive() {
        try {
            // A SecurityException here means the caller lacks owner rights, and it surfaces as
            // PolicyException.
            return devicePolicyManager.isResetPasswordTokenActive(adminComponent);
        } catch (final SecurityException e) {
            throw new PolicyException(context.getString(R.string.error_not_profile_owner_or_device_owner));
        }
    }

    @Override
    @SneakyThrows
    public boolean setPasswordWithToken(final byte[] aToken, final String aPassword) {
        FileLogger.debug(tag, "setPassword(aToken)");
        // The null password is rejected before any token check, so a call with both arguments null
        // fails on the password.
        if (aPassword == null) {
            throw new PolicyException2("Cannot set password to null");
        }
        return applyPasswordWithToken(aToken, aPassword);
    }

    @Override
    public boolean clearPasswordWithToken(final byte[] aToken) {
        // Passing a null password to resetPasswordWithToken removes the device password instead of
        // setting one.
        FileLogger.debug(tag, "clearPassword(aToken)");
        // The only way to clear the password here, because setPasswordWithToken rejects a null
        // password.
        return applyPasswordWithToken(aToken, null);
    }

    @Override
    @SneakyThrows
    public void clearResetPasswordToken() {
        try {
            // A false return from the platform becomes PolicyException2. A SecurityException
            // becomes PolicyException.
            if (!devicePolicyManager.clearResetPasswordToken(adminComponent)) {
                throw new PolicyException2("Failed to clear reset password token");
            }
        } catch (final SecurityException e) {
            throw new PolicyException(context.getString(R.string.error_not_profile_owner_or_device_owner));
        }
    }

    @Override
    @SneakyThrows
    public boolean setResetPasswordToken(final byte[] aToken) {
        // A true return only means the token was registered. The method then returns
        // isResetPasswordTokenActive, so the caller learns whether the token can be used yet.
        if (!devicePolicyManager.setResetPasswordToken(adminComponent, aToken)) {
            throw new PolicyException2("Failed to set reset password token");
        }
        try {
            return devicePolicyManager.isResetPasswordTokenActive(adminComponent);
        } catch (final SecurityException e) {
            throw new PolicyException(context.getString(R.string.error_not_profile_owner_or_device_owner));
        }

    }

    @Override
    @SneakyThrows
    public String resetPasscodeWithToken(final byte[] aToken) {
        FileLogger.debug(tag, "resetPasscode(aToken)");
        // The generated passcode is returned only after setPasswordWithToken accepts it. A
        // rejection throws PolicyException2, so the caller never receives a passcode that was not
        // applied.
        final String password = createNewPasscode();
        if (!setPasswordWithToken(aToken, password)) {
            throw new PolicyException2(context.getString(R.string.error_reset_passcode_failed_to_generate_acceptable_passcode));
        }
        return password;
    }
}
