/*
 * Builds each store from a Context and hands it back typed only by its interface, so callers
 * depend on the contract rather than on the implementing class. Every call creates a new instance,
 * and nothing is cached or shared between calls. The class is abstract and all its methods are
 * static, so it cannot be instantiated directly.
 */
package app.database;

import android.content.Context;

public abstract class DatabaseFactory {

    public static ProfileStore createAppRestrictionDatabase(Context aContext) {
        return new AppRestrictionDatabase(aContext);
    }

    public static PolicyStore createCertificateDatabase(Context aContext) {
        return new CertificateDatabase(aContext);
    }

    public static ActionStore createCertificateDeploymentDatabase(Context aContext) {
        return new CertificateDeploymentDatabase(aContext);
    }

    public static ContainerStore createAppPermissionDatabase(Context aContext) {
        return new AppPermissionDatabase(aContext);
    }

    public static ShortcutStore createBundleDatabase(Context aContext) {
        return new BundleDatabase(aContext);
    }

    public static NotificationStore createContactDatabase(Context aContext) {
        return new ContactDatabase(aContext);
    }

    /**
     * The wallpaper store comes back as DeploymentStatusDatabase, whose methods take
     * WallpaperDeployment.
     */
    public static DeploymentStatusDatabase createWallpaperDatabase(Context aContext) {
        return new WallpaperDatabase(aContext);
    }

    public static FileDeploymentStore createFileDeploymentDatabase(Context aContext) {
        return new FileDeploymentDatabase(aContext);
    }

    public static MaintenanceStore createDeviceStatusDatabase(Context aContext) {
        return new DeviceStatusDatabase(aContext);
    }

    public static ReportStore createLocationDatabase(Context aContext) {
        return new LocationDatabase(aContext);
    }

    public static StatusStore createNmeaDatabase(Context aContext) {
        return new NmeaDatabase(aContext);
    }

    public static ConfigStore createNotificationMessageDatabase(Context aContext) {
        return new NotificationMessageDatabase(aContext);
    }

    /**
     * This method constructs DeploymentDatabase2. The DeploymentDatabase interface is instead the
     * return type of createSecurityActionDatabase.
     */
    public static ScheduleStore createDeploymentDatabase(Context aContext) {
        return new DeploymentDatabase2(aContext);
    }

    public static RestrictionDao createRestrictionDatabase(Context aContext) {
        return new RestrictionDatabase(aContext);
    }

    public static ResourceStore createDeviceDatabase(Context aContext) {
        return new DeviceDatabase(aContext);
    }

    public static EmailPolicyRepository createEmailPolicyDatabase(Context aContext) {
        return new EmailPolicyDatabase(aContext);
    }

    /**
     * Returns an ExchangePolicyDatabase typed as PolicyDatabase. Likewise, createShortcutDatabase
     * returns a ShortcutDatabase typed as FileDatabase, so method names and interface names do not
     * line up.
     */
    public static PolicyDatabase createPolicyDatabase(Context aContext) {
        return new ExchangePolicyDatabase(aContext);
    }

    public static DeploymentDatabase createSecurityActionDatabase(Context aContext) {
        return new SecurityActionDatabase(aContext);
    }

    public static FileDatabase createShortcutDatabase(Context aContext) {
        return new ShortcutDatabase(aContext);
    }
}
