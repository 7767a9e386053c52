/*
 * Entry points for deploying a policy, undeploying by type and guid or by undeployment data,
 * retrying pending deployments, and removing all active deployments.
 */
package device.policy2;

import app.model.PolicyType;

import app.policy.PolicyData;
import app.policy.UndeploymentPolicy;

public interface PolicyHandler
{
    void enforcePolicy(final PolicyData p0);
    
    void removePolicy(final PolicyType p0, final String p1);
    
    void processPendingDeployments();
    
    void removePolicyWithData(final UndeploymentPolicy p0);
    
    void removeActiveDeployments();
}
