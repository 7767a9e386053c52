/*
 * Immutable holder of launcher settings that derives two display switches from the flag bits once,
 * in the constructor. isKioskMode and isSingleAppKiosk are computed from the lock-task mode on
 * each call. equals and hashCode cover the seven constructor arguments but not the two derived
 * booleans, which are computed from launcherFlags. The package sets are stored as given, not
 * copied, so later changes to the caller's sets show through the getters, equals and hashCode.
 */
package launcher;

import java.util.Set;

import app.model.ColorScheme;
import app.model.Corner;
import app.model.DisplayOption;
import app.model.LockTaskMode;

import kotlin.jvm.internal.Intrinsics;

public final class LauncherConfigurationImpl implements LauncherConfiguration {
    private final LockTaskMode launcherType;
    private final int launcherFlags;
    private final ColorScheme textColor;
    private final Set<String> homePackageNames;
    private final Set<String> extraPackageNames;
    private final boolean singleAppKioskOverlayEnabled;
    private final Corner singleAppKioskOverlayPosition;
    private final boolean displayDeviceId;
    private final boolean displayAppsAlphabetically;


    /**
     * Intrinsics throws on any null object argument. launcherFlags and the overlay switch are
     * primitives and need no check.
     */
    public LauncherConfigurationImpl(LockTaskMode launcherType, int launcherFlags, ColorScheme textColor, Set<String> homePackageNames, Set<String> extraPackageNames, boolean singleAppKioskOverlayEnabled, Corner singleAppKioskOverlayPosition) {
        Intrinsics.checkNotNullParameter(launcherType, "launcherType");
        Intrinsics.checkNotNullParameter(textColor, "textColor");
        Intrinsics.checkNotNullParameter(homePackageNames, "homePackageNames");
        Intrinsics.checkNotNullParameter(extraPackageNames, "extraPackageNames");
        Intrinsics.checkNotNullParameter(singleAppKioskOverlayPosition, "singleAppKioskOverlayPosition");


        this.launcherType = launcherType;
        this.launcherFlags = launcherFlags;
        this.textColor = textColor;
        this.homePackageNames = homePackageNames;
        this.extraPackageNames = extraPackageNames;
        this.singleAppKioskOverlayEnabled = singleAppKioskOverlayEnabled;
        this.singleAppKioskOverlayPosition = singleAppKioskOverlayPosition;

        // Derived properties
        this.displayDeviceId = DisplayOption.DISPLAY_DEVICE_ID.hasFlag(getLauncherFlags());
        this.displayAppsAlphabetically = DisplayOption.DISPLAY_APPS_ALPHABETICALLY.hasFlag(getLauncherFlags());
    }

    @Override
    public LockTaskMode getLauncherType(){
        return this.launcherType;
    }

    @Override
    public int getLauncherFlags(){
        return this.launcherFlags;
    }

    @Override
    public boolean isKioskMode(){
        // True only for KIOSK_MULTI_APP and KIOSK_SINGLE_APP. UNKNOWN and every other mode give
        // false.
        return getLauncherType() == LockTaskMode.KIOSK_MULTI_APP || getLauncherType() == LockTaskMode.KIOSK_SINGLE_APP;
    }

    @Override
    public boolean isSingleAppKiosk(){
        return getLauncherType() == LockTaskMode.KIOSK_SINGLE_APP;
    }

    @Override
    public String toString() {
        // The two derived booleans are left out because they follow from launcherFlags.
        return "LauncherConfiguration(launcherType=" + this.launcherType + ", launcherFlags=" + this.launcherFlags + ", textColor=" + this.textColor + ", homePackageNames=" + this.homePackageNames + ", extraPackageNames=" + this.extraPackageNames + ", singleAppKioskOverlayEnabled=" + this.singleAppKioskOverlayEnabled + ", singleAppKioskOverlayPosition=" + this.singleAppKioskOverlayPosition + ")";

    }

    @Override
    public int hashCode() {
        // Folds the same seven fields that equals compares, using a multiplier of 31, so equal
        // objects hash alike. Enum fields hash by identity, which matches the == checks in equals.
        int result = (this.launcherType.hashCode());
        result = result * 31 + Integer.hashCode(this.launcherFlags);
        result = result * 31 + (this.textColor.hashCode());
        result = result * 31 + (this.homePackageNames.hashCode());
        result = result * 31 + (this.extraPackageNames.hashCode());
        result = result * 31 + (Boolean.hashCode(this.singleAppKioskOverlayEnabled));
        result = result * 31 + (this.singleAppKioskOverlayPosition.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object other) {
        // Enum fields compare by reference and package sets by Intrinsics.areEqual. The checks
        // stop at the first difference.
        if (this != other) {
            if (!(other instanceof LauncherConfigurationImpl)) {
                return false;
            } else {
                LauncherConfigurationImpl temp = (LauncherConfigurationImpl)other;
                if (this.launcherType != temp.launcherType) {
                    return false;
                } else if (this.launcherFlags != temp.launcherFlags) {
                    return false;
                } else if (this.textColor != temp.textColor) {
                    return false;
                } else if (!Intrinsics.areEqual(this.homePackageNames, temp.homePackageNames)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.extraPackageNames, temp.extraPackageNames)) {
                    return false;
                } else if (this.singleAppKioskOverlayEnabled != temp.singleAppKioskOverlayEnabled) {
                    return false;
                } else {
                    return this.singleAppKioskOverlayPosition == temp.singleAppKioskOverlayPosition;
                }
            }
        } else {
            return true;
        }
    }

    @Override
    public boolean isDisplayDeviceId(){
        // Cached at construction from the DISPLAY_DEVICE_ID bit of launcherFlags.
        return this.displayDeviceId;
    }

    @Override
    public boolean isDisplayAppsAlphabetically(){
        // Cached at construction from the DISPLAY_APPS_ALPHABETICALLY bit. LauncherParamsFactory
        // uses it to choose between label order and set order.
        return this.displayAppsAlphabetically;
    }

    @Override
    public boolean isSingleAppKioskOverlayEnabled(){
        return this.singleAppKioskOverlayEnabled;
    }

    @Override
    public ColorScheme getTextColor() {
        return textColor;
    }

    @Override
    public Set<String> getHomePackageNames() {
        return homePackageNames;
    }

    @Override
    public Set<String> getExtraPackageNames() {
        return extraPackageNames;
    }

    @Override
    public Corner getSingleAppKioskOverlayPosition() {
        return singleAppKioskOverlayPosition;
    }

}
