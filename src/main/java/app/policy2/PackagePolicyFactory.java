/*
 * Builds an Android PackagePolicy from a policy type and a package set, passing both straight to
 * its constructor.
 */
package app.policy2;

import android.app.admin.PackagePolicy;

import java.util.Set;

public abstract class PackagePolicyFactory {

    public static PackagePolicy create(int type, Set<String> packageNames) {
        return new PackagePolicy(type, packageNames);
    }
}
