/*
 * Wires up deployment components: createDeployer builds an ApplicationHandler from a fresh package
 * inspector and a notification handler for the same context, and each method returns a new
 * instance per call.
 */
package app.deployment2;

import android.content.Context;

import app.notification.NotificationHandlerFactory;

public abstract class ComponentFactory {
    public static AppDeployer createDeployer(Context aContext) {
        PackageInspector packageManager = createPackageManager(aContext);
        AppDeployer result = new ApplicationHandler(aContext, packageManager, NotificationHandlerFactory.createHandler(aContext));
        return result;
    }

    public static PackageInspector createPackageManager(Context aContext) {
        return new AppPackageManager(aContext);
    }

    public static ShortcutManager createShortcutHandler(Context aContext) {
        return new ShortcutHandler(aContext);
    }
}
