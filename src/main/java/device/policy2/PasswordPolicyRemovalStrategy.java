package device.policy2;

import app.model.ManagementMode;

import device.policy.DevicePolicyException;

/**
 * Clears password policy. The legacy variant declares no checked exception.
 */
public interface PasswordPolicyRemovalStrategy
{
    void removePasswordPolicy2(final ManagementMode p0) throws DevicePolicyException;
    
    void removePasswordPolicyLegacy();
}
