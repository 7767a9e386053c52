/*
 * Reports whether the device runs Android API level 28 or higher.
 */
package app.model;

import android.os.Build;

public abstract class SdkChecks {
    public static boolean isApi28OrLater() {
        return Build.VERSION.SDK_INT >= 28;
    }
}
