/*
 * Stand-in for the Samsung Knox SDK class com.samsung.android.knox.license.EnterpriseLicenseManager
 * (the backwards compatible licence manager; the Knox SDK is not publicly served). The licence
 * server cannot be had, so this stand-in always refuses: every activation is answered with the
 * LICENSE_STATUS broadcast carrying result type 800 (activation) and error code 201 (invalid
 * licence), and no licence ever becomes active.
 */
package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;

public class EnterpriseLicenseManager {

    private final Context context;

    private EnterpriseLicenseManager(Context context) {
        this.context = context;
    }

    public static EnterpriseLicenseManager getInstance(Context context) {
        return new EnterpriseLicenseManager(context);
    }

    public void activateLicense(String licenseKey, String packageName) {
        Intent intent = new Intent("com.samsung.android.knox.intent.action.LICENSE_STATUS");
        intent.setPackage(packageName != null ? packageName : context.getPackageName());
        intent.putExtra("com.samsung.android.knox.intent.extra.LICENSE_RESULT_TYPE", 800);
        intent.putExtra("com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE", 201);
        intent.putExtra("com.samsung.android.knox.intent.extra.LICENSE_STATUS", "fail");
        context.sendBroadcast(intent);
    }
}
