/*
 * Contract for applying one policy and reporting its resulting status and guid.
 */
package device.policy2;

import app.policy.PolicyData;

public interface PolicyEnforcer
{
    EnforcementResult enforce(final PolicyData p0) throws PolicyException;
}
