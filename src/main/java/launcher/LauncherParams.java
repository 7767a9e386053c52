/*
 * Immutable value built by LauncherParamsFactory: the home apps in display order, the single-app
 * package, the device identifier, whether app-drawer navigation is allowed, and the text color.
 * Only sortedHomeApps and textColor are required to be non-null. singleAppPackage and
 * deviceIdentifier may be null, and equals and hashCode handle null for both.
 */
package launcher;

import java.util.List;

import app.model.ColorScheme;

import kotlin.jvm.internal.Intrinsics;

public final class LauncherParams {
    /**
     * Raw List stored as given. Its element order is whatever the creator built, and equality
     * relies on the list's own equals.
     */
    private final List sortedHomeApps;
    /**
     * When built by LauncherParamsFactory, this is null unless the configuration is a single-app
     * kiosk whose home set has at least one package.
     */
    private final String singleAppPackage;
    /**
     * When built by LauncherParamsFactory, this is null unless the configuration's device-id
     * display flag is set.
     */
    private final String deviceIdentifier;
    /**
     * LauncherParamsFactory sets this to false for any kiosk mode and to true otherwise.
     */
    private final boolean allowAppDrawerNavigation;
    private final ColorScheme textColor;

    public LauncherParams(List sortedHomeApps, String singleAppPackage, String deviceIdentifier, boolean allowAppDrawerNavigation, ColorScheme textColor) {
        Intrinsics.checkNotNullParameter(sortedHomeApps, "sortedHomeApps");
        Intrinsics.checkNotNullParameter(textColor, "textColor");
        this.sortedHomeApps = sortedHomeApps;
        this.singleAppPackage = singleAppPackage;
        this.deviceIdentifier = deviceIdentifier;
        this.allowAppDrawerNavigation = allowAppDrawerNavigation;
        this.textColor = textColor;
    }

    public final boolean getAllowAppDrawerNavigation() {
        return this.allowAppDrawerNavigation;
    }

    public final String getDeviceIdentifier() {
        return this.deviceIdentifier;
    }

    public final String getSingleAppPackage() {
        return this.singleAppPackage;
    }

    public final List getSortedHomeApps() {
        return this.sortedHomeApps;
    }

    public final ColorScheme getTextColor() {
        return this.textColor;
    }

    @Override
    public String toString() {
        List sortedHomeApps = this.sortedHomeApps;
        String singleAppPackage = this.singleAppPackage;
        String deviceIdentifier = this.deviceIdentifier;
        boolean allowAppDrawerNavigation = this.allowAppDrawerNavigation;
        ColorScheme textColor = this.textColor;
        return "LauncherParams(sortedHomeApps=" + sortedHomeApps + ", singleAppPackage=" + singleAppPackage + ", deviceIdentifier=" + deviceIdentifier + ", allowAppDrawerNavigation=" + allowAppDrawerNavigation + ", textColor=" + textColor + ")";
    }

    @Override
    public int hashCode() {
        int result = this.sortedHomeApps.hashCode();
        // A null string contributes 0, so two params that differ only by both having a null
        // package still hash alike.
        result = result * 31 + (this.singleAppPackage == null ? 0 : this.singleAppPackage.hashCode());
        result = result * 31 + (this.deviceIdentifier == null ? 0 : this.deviceIdentifier.hashCode());
        result = result * 31 + Boolean.hashCode(this.allowAppDrawerNavigation);
        result = result * 31 + (this.textColor.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof LauncherParams)) {
                return false;
            } else {
                LauncherParams temp = (LauncherParams)other;
                // The list and the strings use Intrinsics.areEqual, which treats two nulls as
                // equal. textColor is compared by reference.
                if (!Intrinsics.areEqual(this.sortedHomeApps, temp.sortedHomeApps)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.singleAppPackage, temp.singleAppPackage)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.deviceIdentifier, temp.deviceIdentifier)) {
                    return false;
                } else if (this.allowAppDrawerNavigation != temp.allowAppDrawerNavigation) {
                    return false;
                } else {
                    return this.textColor == temp.textColor;
                }
            }
        } else {
            return true;
        }
    }
}
