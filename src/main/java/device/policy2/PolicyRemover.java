/*
 * Contract for removing one deployed policy, given its guid and policy type.
 */
package device.policy2;

import app.model.PolicyType;

public interface PolicyRemover
{
    void removePolicy(final String p0, final PolicyType p1) throws PolicyException;
}
