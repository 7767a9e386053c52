package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welririo.client.admin.AdminReceiver;

/**
 * A device the app manages (as device or profile owner), with what every such device has and Robolectric leaves out:
 * the system Settings app that handles the set-new-password actions, and one ordinary launcher app.
 */
public final class ManagedDevice {

    public static final String SETTINGS = "com.android.settings";
    public static final String LAUNCHER_APP = "com.example.mail";

    private ManagedDevice() {
    }

    /** Makes the app active admin and device owner on Robolectric's DevicePolicyManager; returns its admin. */
    public static ComponentName makeDeviceOwner(Context context) {
        ComponentName admin = AdminReceiver.getComponentName(context);
        DevicePolicyManager dpm = context.getSystemService(DevicePolicyManager.class);
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(dpm).setDeviceOwner(admin);
        installApps(context);
        return admin;
    }

    /** Makes the app active admin and owner of a work profile; returns its admin. */
    public static ComponentName makeProfileOwner(Context context) {
        ComponentName admin = AdminReceiver.getComponentName(context);
        DevicePolicyManager dpm = context.getSystemService(DevicePolicyManager.class);
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(dpm).setProfileOwner(admin);
        installApps(context);
        return admin;
    }

    private static void installApps(Context context) {
        ComponentName chooseLock = new ComponentName(SETTINGS, SETTINGS + ".ChooseLockGeneric");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(chooseLock);
        for (String action : new String[] {DevicePolicyManager.ACTION_SET_NEW_PASSWORD,
                DevicePolicyManager.ACTION_SET_NEW_PARENT_PROFILE_PASSWORD}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(chooseLock, filter);
        }
        ComponentName mail = new ComponentName(LAUNCHER_APP, LAUNCHER_APP + ".Inbox");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(mail, launcher);
    }
}
