/*
 * Each call builds a fresh PolicyHandlerImpl from one context, a new PolicyEnforcer2, and a
 * PolicyRemover2 that wraps a new PasswordPolicyRemover.
 */
package device.policy2;

import android.content.Context;

public abstract class PolicyHandlerFactory
{
    public static PolicyHandler createPolicyHandler(final Context context) {
        final PasswordPolicyRemover passwordPolicyRemover = new PasswordPolicyRemover();
        final PolicyRemover2 policyRemover = new PolicyRemover2(context, passwordPolicyRemover);
        return new PolicyHandlerImpl(context, new PolicyEnforcer2(context), policyRemover);
    }
}
