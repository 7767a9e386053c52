package ui;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * What a tap in the launcher asks for. LaunchApp, which starts the named package, is the only
 * action.
 */
public abstract class LauncherAction {
    private LauncherAction() {
    }

    public LauncherAction(DefaultConstructorMarker marker) {
        this();
    }

    public static final class LaunchApp extends LauncherAction {
        private final String packageName;

        public LaunchApp(String packageName) {
            super(null);
            Intrinsics.checkNotNullParameter(packageName, "packageName");
            this.packageName = packageName;
        }

        public final String getPackageName() {
            return this.packageName;
        }

        @Override
        public String toString() {
            return "LaunchApp(packageName=" + this.packageName + ")";
        }
    }
}
