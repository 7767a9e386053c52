/*
 * Stand-in for the Samsung Knox SDK class
 * com.samsung.android.knox.license.KnoxEnterpriseLicenseManager (the Knox SDK is not publicly
 * served), which asks Samsung's licence server to activate a Knox licence key. The licence server
 * cannot be had, so this stand-in always refuses: every activation is answered with the
 * KNOX_LICENSE_STATUS broadcast carrying result type 800 (activation) and error code 201
 * (invalid licence), and no licence ever becomes active.
 */
package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;

public class KnoxEnterpriseLicenseManager {

    private final Context context;

    private KnoxEnterpriseLicenseManager(Context context) {
        this.context = context;
    }

    public static KnoxEnterpriseLicenseManager getInstance(Context context) {
        return new KnoxEnterpriseLicenseManager(context);
    }

    /**
     * No licence is ever activated by this stand-in.
     */
    public static boolean isLicenseActive() {
        return false;
    }

    public void activateLicense(String licenseKey, String packageName) {
        Intent intent = new Intent("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS");
        intent.setPackage(packageName != null ? packageName : context.getPackageName());
        intent.putExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_RESULT_TYPE", 800);
        intent.putExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", 201);
        intent.putExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS", "fail");
        context.sendBroadcast(intent);
    }
}
