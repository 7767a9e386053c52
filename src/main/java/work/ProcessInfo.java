/*
 * Singleton that returns the current process name from Application.getProcessName, failing through
 * a Kotlin null check when the platform returns null.
 */
package work;

import android.app.Application;

import kotlin.jvm.internal.Intrinsics;

final class ProcessInfo {

    public static final ProcessInfo INSTANCE = new ProcessInfo();

    public final String getProcessName() {
        String processName = Application.getProcessName();
        Intrinsics.checkNotNullExpressionValue(processName, "getProcessName()");
        return processName;
    }

    private ProcessInfo() {
    }
}
