package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.welririo.client.ui.ConfirmFilePermissionActivity;
import com.welririo.client.ui.ConfirmOverlayPermissionActivity;
import com.welririo.client.ui.ConfirmProfileProvisionActivity;
import com.welririo.client.ui.ConfirmStorageEncryptionActivity;
import com.welririo.client.ui.ConfirmationActivity;
import com.welririo.client.ui.GenericDialogActivity;
import com.welririo.client.ui.MainActivity;
import com.welririo.client.ui.ManagedAccountActivity;
import com.welririo.client.ui.PasswordPolicyDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import app.model.ActivationState;
import app.model.InstallSource;
import app.model.PasswordTarget;
import app.model.ServiceLocator;
import testing.TestDevice;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class NotificationHandlerTest {

    private Application app;

    /** The notification posted under id, on a channel the app created, opens screen; returns the intent it opens. */
    private Intent assertShown(int id, String channel, Class<?> screen) {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(notifications).getNotification(id);
        assertNotNull("notification " + id, notification);
        assertEquals(channel, notification.getChannelId());
        assertNotNull(channel, notifications.getNotificationChannel(channel));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(screen.getName(), opens.getComponent().getClassName());
        assertNotNull(app.getPackageManager().resolveActivity(opens, 0));
        return opens;
    }

    @Test
    public void eachNotificationUsesItsChannelAndOpensItsScreen() {
        app = TestDevice.start();
        NotificationHandler handler = ServiceLocator.getNotificationHandler();

        handler.showPasswordResetTokenNotification();
        assertEquals("reset_password_token", assertShown(160, "channel_high_priority", GenericDialogActivity.class).getStringExtra("type"));
        assertEquals(ActivationState.INACTIVE_NOTIFICATION_SHOWN, ServiceLocator.getAgentSettings().getResetPasswordTokenStatus());
        handler.showFilePermissionNotification();
        assertShown(170, "channel_normal_priority", ConfirmFilePermissionActivity.class);
        handler.showUnenrollmentNotification();
        assertEquals("undeployment", assertShown(70, "channel_high_priority", ConfirmationActivity.class).getStringExtra("type"));
        handler.showMainProfileRemovalNotification();
        assertEquals("main_profile_removal", assertShown(70, "channel_high_priority", ConfirmationActivity.class).getStringExtra("type"));
        handler.showProvisionManagedProfileNotification(5L);
        assertEquals(5L, assertShown(120, "channel_high_priority", ConfirmProfileProvisionActivity.class).getLongExtra("deployment_id", 0));
        handler.showApplicationInstallNotification("Notes", "Install Notes", "com.example.notes", InstallSource.APK);
        assertEquals("app_install", assertShown("com.example.notes".hashCode(), "channel_normal_priority", ConfirmationActivity.class).getStringExtra("type"));
        handler.showApplicationUninstallNotification("Atlas", "com.example.atlas");
        assertEquals("app_uninstall", assertShown("com.example.atlas".hashCode(), "channel_normal_priority", ConfirmationActivity.class).getStringExtra("type"));
        handler.showLocationTrackingNotification();
        assertShown(100, "channel_normal_priority", GenericDialogActivity.class);
        handler.showStorageEncryptionNotification("guid-7");
        assertEquals("guid-7", assertShown(110, "channel_normal_priority", ConfirmStorageEncryptionActivity.class).getStringExtra("identifier"));
        handler.showPasswordChangeNotification(PasswordTarget.DEVICE);
        assertShown(80, "channel_normal_priority", PasswordPolicyDialogActivity.class);
        handler.showPasswordChangeNotification(PasswordTarget.PROFILE);
        assertEquals("1", assertShown(130, "channel_normal_priority", PasswordPolicyDialogActivity.class).getStringExtra("password_target"));
        handler.showCustomNotification(7L, "Return the laptop");
        assertEquals("Return the laptop", assertShown("Return the laptop".hashCode(), "channel_normal_priority", GenericDialogActivity.class).getStringExtra("message"));
        handler.showProvisionManagedAccountNotification(9L);
        assertShown(150, "channel_high_priority", ManagedAccountActivity.class);
        handler.showOverlayPermissionNotification();
        assertShown(180, "channel_normal_priority", ConfirmOverlayPermissionActivity.class);
        handler.showSafeNotification();
        assertShown(90, "channel_high_priority", MainActivity.class);
    }
}
