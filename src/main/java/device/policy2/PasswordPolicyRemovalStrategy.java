package device.policy2;

import app.model.ManagementMode;
import app.model.ProvisioningException;

import device.policy.PolicyException;

/**
 * Clears password policy. The legacy variant clears the work profile's password policy.
 */
public interface PasswordPolicyRemovalStrategy
{
    void removePasswordPolicy(final ManagementMode p0) throws ProvisioningException, PolicyException;
    
    void removePasswordPolicyLegacy() throws ProvisioningException, PolicyException;
}
