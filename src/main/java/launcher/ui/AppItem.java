package launcher.ui;

import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

/**
 * An installed application with its label and icon. The package name serves as the id, and the
 * label as the title.
 */
public final class AppItem implements AppInfo {
    private final String label;
    private final String packageName;
    private final Drawable icon;

    public AppItem(String label, String packageName, Drawable icon) {
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        Intrinsics.checkNotNullParameter(icon, "icon");
        this.label = label;
        this.packageName = packageName;
        this.icon = icon;
    }

    public final String getLabel() {
        return this.label;
    }

    @Override
    public String getId() {
        return this.packageName;
    }

    @Override
    public String getTitle() {
        return this.label;
    }

    @Override
    public Drawable getIcon() {
        return this.icon;
    }

    @Override
    public String getPackageName() {
        return this.packageName;
    }

    @Override
    public String toString() {
        return "AppItem(label=" + this.label + ", packageName=" + this.packageName + ")";
    }
}
