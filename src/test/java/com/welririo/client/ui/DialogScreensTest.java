package com.welririo.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.dcmglobal.client.testing.R;
import com.welririo.client.admin.AdminReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.database.ConfigStore;
import app.database.DatabaseFactory;
import app.model.ActivationState;
import app.model.MessageState;
import app.model.PasswordTarget;
import app.model.ServiceLocator;
import testing.ManagedDevice;
import testing.Screens;
import testing.TestDevice;

/** The generic message dialog and the password policy dialog, as their notifications open them. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DialogScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestDevice.start();
    }

    private MessageState storedMessageState(long id) {
        ConfigStore messages = DatabaseFactory.createNotificationMessageDatabase(app);
        try {
            return messages.loadById(id).getStatus();
        } finally {
            messages.close();
        }
    }

    @Test
    public void genericDialogShowsItsMessageAndAcknowledgesCustomMessagesWhenClosed() {
        ServiceLocator.getNotificationHandler().showLocationTrackingNotification();
        Activity tracking = Screens.open(Screens.notificationIntent(100)).get();
        assertEquals(app.getString(R.string.dialog_generic_location_tracking_enabled_title),
                ((TextView) tracking.findViewById(R.id.message_title)).getText().toString());
        assertEquals(app.getString(R.string.dialog_generic_location_tracking_enabled_body),
                ((TextView) tracking.findViewById(R.id.message_body)).getText().toString());
        tracking.findViewById(R.id.btn_ok).performClick();
        assertTrue(tracking.isFinishing());

        ServiceLocator.getNotificationHandler().showCustomNotification(42L, "Please return the device");
        ActivityController<Activity> custom = Screens.open(Screens.notificationIntent("Please return the device".hashCode()));
        assertEquals("Please return the device",
                ((TextView) custom.get().findViewById(R.id.message_body)).getText().toString());
        assertEquals(MessageState.NOTIFICATION_CREATED, storedMessageState(42L));
        custom.get().findViewById(R.id.btn_ok).performClick();
        custom.pause().stop().destroy();
        assertEquals(MessageState.ACKNOWLEDGED, storedMessageState(42L));

        // Without title and message there is nothing to show.
        Activity empty = Screens.open(new Intent(app, GenericDialogActivity.class)).get();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void resetPasswordTokenIsActivatedOnceTheUserConfirmsTheScreenLock() throws Exception {
        ComponentName admin = ManagedDevice.makeDeviceOwner(app);
        // The server's token, stored as the connection stores it.
        assertTrue(ServiceLocator.getDevicePolicyController().setResetPasswordToken(new byte[32]));
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        ServiceLocator.getNotificationHandler().showPasswordResetTokenNotification();
        Activity dialog = Screens.open(Screens.notificationIntent(160)).get();
        dialog.findViewById(R.id.btn_ok).performClick();
        Intent confirm = Screens.nextStarted();
        assertEquals("android.app.action.CONFIRM_DEVICE_CREDENTIAL", confirm.getAction());
        assertFalse(dialog.isFinishing());

        // The user confirms the screen lock, which activates the token.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).activateResetToken(admin);
        shadowOf(dialog).receiveResult(confirm, Activity.RESULT_OK, null);
        assertEquals(ActivationState.ACTIVE_WAITING_FOR_ACK, ServiceLocator.getAgentSettings().getResetPasswordTokenStatus());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(160));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void passwordPolicyDialogOpensTheRightPasswordScreen() {
        ServiceLocator.getNotificationHandler().showPasswordChangeNotification(PasswordTarget.DEVICE);
        Activity device = Screens.open(Screens.notificationIntent(80)).get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_password_policy_contents), shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = Screens.nextStarted();
        assertEquals("android.app.action.SET_NEW_PASSWORD", settings.getAction());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(device.isFinishing());

        // A profile owner sets the device (parent) password through the parent profile action,
        // and its own through the plain one.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setProfileOwner(AdminReceiver.getComponentName(app));
        ServiceLocator.getNotificationHandler().showPasswordChangeNotification(PasswordTarget.DEVICE);
        Screens.open(Screens.notificationIntent(80));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("android.app.action.SET_NEW_PARENT_PROFILE_PASSWORD", Screens.nextStarted().getAction());

        ServiceLocator.getNotificationHandler().showPasswordChangeNotification(PasswordTarget.PROFILE);
        Screens.open(Screens.notificationIntent(130));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("android.app.action.SET_NEW_PASSWORD", Screens.nextStarted().getAction());
    }
}
