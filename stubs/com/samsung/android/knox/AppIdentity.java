/*
 * Stand-in for the Samsung Knox SDK class com.samsung.android.knox.AppIdentity (the Knox SDK is not
 * publicly served): names an application by package name and signature.
 */
package com.samsung.android.knox;

public class AppIdentity {

    private final String packageName;
    private final String signature;

    public AppIdentity(String packageName, String signature) {
        this.packageName = packageName;
        this.signature = signature;
    }

    public String getPackageName() {
        return packageName;
    }
}
