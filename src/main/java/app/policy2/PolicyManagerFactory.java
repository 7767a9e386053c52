/*
 * Each call to create constructs a new AfwRestrictionService for the given context with nothing
 * cached, and create declares ProvisioningException and catches nothing.
 */
package app.policy2;

import android.content.Context;

import app.model.ProvisioningException;

public abstract class PolicyManagerFactory {

    public static PolicyManager create(Context context)
            throws ProvisioningException {
        return new AfwRestrictionService(context);
    }
}
